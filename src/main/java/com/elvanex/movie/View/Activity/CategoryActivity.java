/*
 * Shows a three-column grid of films for a genre, director or star, loading them page by page
 * through FetchListData with url "search". Each answer is appended to lstMovie, which the adapter
 * from DetailNewsActivity.filmAdapter reads. The answer's hasMore flag decides whether scrolling
 * to the end asks for currentPage plus one. The info view shows the loading text while a page is
 * in flight, and afterwards the no-data text only when nothing has arrived.
 */
package com.elvanex.movie.View.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elvanex.movie.Adapter.AdapterCategoryTV;
import com.elvanex.movie.Data.SearchInfo;
import com.elvanex.movie.FetchData.Asynctask.FetchListData;
import com.elvanex.movie.Interface.VolleyCallback;
import com.elvanex.movie.R;

import java.util.ArrayList;

/**
 * A genre's films (type "category", keyword the genre's alias), or a director's or a star's
 * (type "director" or "star", keyword the name). The next page is fetched at the end of the list
 * while the last answer said there is more.
 */
public class CategoryActivity extends AppCompatActivity {
    /**
     * Shared with the adapter, so it is only appended to and each change is followed by
     * notifyDataSetChanged.
     */
    final ArrayList<Object> lstMovie = new ArrayList<>();
    AdapterCategoryTV adapter;
    TextView info;
    String keyword, type;
    /**
     * The page of the next request; it starts at 1 and only grows, since earlier pages stay in
     * lstMovie.
     */
    int currentPage = 1;
    /**
     * more holds the last answer's hasMore; isLoading stays true from a request until its answer,
     * so scrolling cannot ask for another page meanwhile.
     */
    boolean more = false, isLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        keyword = getIntent().getStringExtra("keyword");
        type = getIntent().getStringExtra("type");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.toolbar_title)).setText(getIntent().getStringExtra("title"));
        info = findViewById(R.id.emptyy);

        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        RecyclerView recyclerView = findViewById(R.id.gridview_movie);
        recyclerView.setLayoutManager(layoutManager);
        adapter = DetailNewsActivity.filmAdapter(this, lstMovie);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Example: with 30 films loaded, reaching the item at position 29 while more is
                // true and nothing is loading fetches page 2; scroll events that arrive during
                // that request are ignored because of isLoading.
                if (more && !isLoading && layoutManager.findLastVisibleItemPosition() >= lstMovie.size() - 1) {
                    currentPage++;
                    updateMovieList();
                }
            }
        });
        updateMovieList();
    }

    public void updateMovieList() {
        // Set before the request so the scroll listener asks for nothing until onResponse clears
        // it.
        isLoading = true;
        info.setText(R.string.loading);
        info.setVisibility(View.VISIBLE);
        FetchListData fetch = new FetchListData(this);
        fetch.url = "search";
        fetch.type = type;
        fetch.currentPage = currentPage;
        fetch.response = new VolleyCallback() {
            @Override
            public void onResponse(ArrayList<Object> result, boolean hasMore) {
                isLoading = false;
                more = hasMore;
                // Pages accumulate: page 2 is added after page 1 rather than replacing it.
                lstMovie.addAll(result);
                adapter.notifyDataSetChanged();
                info.setText(R.string.no_data);
                // The no-data text stays visible only when no page so far returned any film.
                info.setVisibility(lstMovie.isEmpty() ? View.VISIBLE : View.GONE);
            }
        };
        // A genre goes where the search takes a genre; a director's or star's name is the keyword.
        SearchInfo searchInfo = "category".equals(type) ? new SearchInfo("", keyword) : new SearchInfo(keyword, type);
        fetch.execute(searchInfo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
