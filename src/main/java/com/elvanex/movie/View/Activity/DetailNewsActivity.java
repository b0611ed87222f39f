/*
 * Shows one film's detail, first with the title from the launching intent and then with the name,
 * description and cover that FetchMovieDetail returns. The MovieBaseInfo built from the extras is
 * both the fetch request and the key passed to BookmarkModel. After a successful load it is
 * rebuilt with the loaded name and cover, so a bookmark added from then on stores them. The static
 * open and filmAdapter let the other screens start this activity from a tapped film.
 */
package com.elvanex.movie.View.Activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvanex.movie.Adapter.AdapterCategoryTV;
import com.elvanex.movie.Data.Episode;
import com.elvanex.movie.Data.MovieInfo;
import com.elvanex.movie.FetchData.Asynctask.FetchMovieDetail;
import com.elvanex.movie.FetchData.Database.BookmarkModel;
import com.elvanex.movie.FetchData.Database.MovieBaseInfo;
import com.elvanex.movie.Interface.AsyncResponseDetail;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.ViewHolderUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/** A film's detail (extras alias and title; tvshow, trakt and season, "0" when not given) and its bookmark button. */
public class DetailNewsActivity extends AppCompatActivity {
    MovieBaseInfo baseInfo;
    BookmarkModel bookmarkModel;
    Button btnBookmark;
    TextView title, description, info;
    ImageView cover;

    /**
     * Starts the detail screen for movie, passing its alias, name, tvshow, trakt and season under
     * the extra names onCreate reads back.
     */
    public static void open(Activity activity, MovieInfo movie) {
        Intent intent = new Intent(activity, DetailNewsActivity.class);
        intent.putExtra("alias", movie.getAlias());
        intent.putExtra("title", movie.getName());
        intent.putExtra("tvshow", movie.getTvshow());
        intent.putExtra("trakt", movie.getTrakt());
        intent.putExtra("season", movie.getSeason());
        activity.startActivity(intent);
    }

    /** An AdapterCategoryTV over the films; a tapped film opens its detail. */
    public static AdapterCategoryTV filmAdapter(final Activity activity, final List<Object> films) {
        AdapterCategoryTV adapter = new AdapterCategoryTV(activity, films);
        adapter.setOnClickListener(new ViewHolderUtil.SetOnClickListener() {
            @Override
            public void onItemClick(int position) {
                // A negative position is ignored; the cast expects every element of films to be a
                // MovieInfo.
                if (position >= 0) open(activity, (MovieInfo) films.get(position));
            }
        });
        return adapter;
    }

    /**
     * Returns the extra, or "0" when it is absent or empty; e.g. a film opened without a season
     * gets season "0".
     */
    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
        return value == null || value.isEmpty() ? "0" : value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        title = findViewById(R.id.toolbar_title);
        description = findViewById(R.id.detail_description);
        info = findViewById(R.id.emptyy);
        cover = findViewById(R.id.img_title_item3);
        btnBookmark = findViewById(R.id.btn_bookmark_item);

        // The cover is empty until the detail arrives; alias and title are taken as given and may
        // be null.
        baseInfo = new MovieBaseInfo(getIntent().getStringExtra("alias"), extra("tvshow"), extra("trakt"),
                extra("season"), getIntent().getStringExtra("title"), "");
        title.setText(baseInfo.getTitle());
        info.setText(R.string.loading);
        bookmarkModel = new BookmarkModel(this);
        // Labels the button at once, looked up with the MovieBaseInfo built from the extras,
        // before any network answer.
        showBookmark();
        btnBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from the stored state; showBookmark then reads the state again so the
                // label matches what was stored.
                if (isBookmarked()) bookmarkModel.deleteBookmark(baseInfo);
                else bookmarkModel.addBookmark(baseInfo);
                showBookmark();
            }
        });

        FetchMovieDetail fetch = new FetchMovieDetail(this);
        fetch.response = new AsyncResponseDetail() {
            @Override
            public void onFinish(boolean loading) {
            }

            @Override
            public void onLoadFinish(MovieInfo movieInfo, ArrayList<Episode> episodes) {
                // A null detail replaces the loading text with the no-data text and keeps the
                // extras-based baseInfo.
                if (movieInfo == null) {
                    info.setText(R.string.no_data);
                    return;
                }
                info.setVisibility(View.GONE);
                title.setText(movieInfo.getName());
                description.setText(movieInfo.getDescription());
                // An empty cover string skips Picasso, leaving the image view as it is.
                if (!movieInfo.getCover().isEmpty()) Picasso.get().load(movieInfo.getCover()).into(cover);
                // Rebuilt so alias, tvshow, trakt and season stay as before while name and cover
                // come from the loaded detail.
                baseInfo = new MovieBaseInfo(baseInfo.getAlias(), baseInfo.getTvshow(), baseInfo.getTrakt(),
                        baseInfo.getSeason(), movieInfo.getName(), movieInfo.getCover());
            }
        };
        fetch.execute(baseInfo);
    }

    boolean isBookmarked() {
        Cursor cursor = bookmarkModel.getBookmarkByMovieInfo(baseInfo);
        // A null cursor counts as not bookmarked; any matching row counts as bookmarked.
        return cursor != null && cursor.getCount() > 0;
    }

    void showBookmark() {
        btnBookmark.setText(isBookmarked() ? "Remove Bookmark" : "Add Bookmark");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
