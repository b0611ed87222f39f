/*
 * Runs a keyword search when the keyboard's search action is pressed and shows the results in a
 * three-column grid. Each search empties the shared film list, sends one FetchListData request
 * with url "search" and the keyword, and appends the single returned answer; the more flag is not
 * used, so there is no paging.
 */
package com.elvanex.movie.View.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elvanex.movie.Adapter.AdapterCategoryTV;
import com.elvanex.movie.Data.SearchInfo;
import com.elvanex.movie.FetchData.Asynctask.FetchListData;
import com.elvanex.movie.Interface.VolleyCallback;
import com.elvanex.movie.R;

import java.util.ArrayList;

/** Searches the films by a keyword typed in the search field (action_search). */
public class SearchActivity extends AppCompatActivity {
    /**
     * Shared with the adapter built by DetailNewsActivity.filmAdapter; cleared at the start of
     * each search.
     */
    final ArrayList<Object> lstMovie = new ArrayList<>();
    AdapterCategoryTV adapter;
    TextView info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        info = findViewById(R.id.emptyy);

        RecyclerView recyclerView = findViewById(R.id.gridview_movie);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = DetailNewsActivity.filmAdapter(this, lstMovie);
        recyclerView.setAdapter(adapter);

        final EditText search = findViewById(R.id.action_search);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for other actions, e.g. Next or Done, leaves them to the default
                // handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
                // Trimmed first, so a field holding only spaces starts no search.
                search(search.getText().toString().trim());
                return true;
            }
        });
    }

    public void search(String keyword) {
        // An empty keyword leaves the previous results and the info text untouched.
        if (keyword.isEmpty()) return;
        lstMovie.clear();
        // Notified right after clearing so the grid drops the old results before the request is
        // sent.
        adapter.notifyDataSetChanged();
        info.setText(R.string.loading);
        info.setVisibility(View.VISIBLE);
        FetchListData fetch = new FetchListData(this);
        fetch.url = "search";
        fetch.keyword = keyword;
        fetch.response = new VolleyCallback() {
            @Override
            public void onResponse(ArrayList<Object> result, boolean more) {
                lstMovie.addAll(result);
                adapter.notifyDataSetChanged();
                info.setText(R.string.no_data);
                // Example: a keyword with no matches leaves the list empty, so the no-data text
                // stays visible.
                info.setVisibility(lstMovie.isEmpty() ? View.VISIBLE : View.GONE);
            }
        };
        fetch.execute(new SearchInfo(keyword, ""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
