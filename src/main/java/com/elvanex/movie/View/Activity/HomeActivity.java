/*
 * Builds the launcher screen: it records in static fields whether the device is a TV and the
 * screen size, sets up the navigation drawer (plus a menu row on TVs) and fills three horizontal
 * lists. Each list has its own film list, adapter and FetchListData request, chosen by the url
 * popular, trending or lastupdate, and is filled once with no paging. Back must be pressed twice
 * to leave, after which the task's activities are finished.
 */
package com.elvanex.movie.View.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elvanex.movie.Adapter.AdapterCategoryTV;
import com.elvanex.movie.Data.SearchInfo;
import com.elvanex.movie.FetchData.Asynctask.FetchListData;
import com.elvanex.movie.Interface.VolleyCallback;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utils;

import java.util.ArrayList;

/** The launcher: the popular, trending and last updated films, each in a row; a tapped film opens its detail. */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static so other classes can read the device type and screen size; they are set in onCreate
     * and hold false and 0 before it runs.
     */
    public static boolean isTV = false;
    public static int width, height;
    /**
     * This screen's position in the navigation menu, used to check its item and passed to the
     * Utils menu helpers.
     */
    int index = 0;
    /**
     * Set by the first back press and never reset, so every later back press exits.
     */
    private boolean exit_app = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTV = Utils.isTV(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // width and height become the default display's size in pixels.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;

        setContentView(R.layout.activity_home);
        NavigationView navigationView = Utils.setNavigation(this, getString(R.string.app_name));
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().getItem(index).setChecked(true);
        if (isTV) {
            findViewById(R.id.lnr_menu_tv).setVisibility(View.VISIBLE);
            Utils.setUpMenuForTV(this, findViewById(R.id.recycleMenuProl), index);
        }
        loadList(R.id.list_popular, R.id.empty_popular, "popular");
        loadList(R.id.list_trending, R.id.empty_trending, "trending");
        loadList(R.id.list_lastupdate, R.id.empty_lastupdate, "lastupdate");
    }

    private void loadList(int listId, int emptyId, String url) {
        // Local to this call and captured by the callback, so the three lists never share data.
        final ArrayList<Object> lstMovie = new ArrayList<>();
        final TextView info = findViewById(emptyId);
        RecyclerView recyclerView = findViewById(listId);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        final AdapterCategoryTV adapter = DetailNewsActivity.filmAdapter(this, lstMovie);
        recyclerView.setAdapter(adapter);
        // The text stays until the answer arrives, then becomes the no-data text and is hidden if
        // any film came back.
        info.setText(R.string.loading);

        FetchListData fetch = new FetchListData(this);
        fetch.url = url;
        // The more flag is ignored: these rows show only the first answer.
        fetch.response = new VolleyCallback() {
            @Override
            public void onResponse(ArrayList<Object> result, boolean more) {
                lstMovie.addAll(result);
                adapter.notifyDataSetChanged();
                info.setText(R.string.no_data);
                info.setVisibility(lstMovie.isEmpty() ? View.VISIBLE : View.GONE);
            }
        };
        // Empty keyword and type: the url alone picks the list.
        fetch.execute(new SearchInfo("", ""));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search_icon) {
            startActivity(new Intent(this, SearchActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Utils decides what each drawer item does; index is passed as this screen's menu
        // position.
        Utils.doMenuAction(item.getItemId(), this, index);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        exitApp(this);
    }

    public void exitApp(Activity activity) {
        if (exit_app) {
            // The default back handling finishes this activity, and finishAffinity also finishes
            // the activities below it in the task.
            super.onBackPressed();
            finishAffinity();
        } else {
            Toast.makeText(activity, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            exit_app = true;
        }
    }
}
