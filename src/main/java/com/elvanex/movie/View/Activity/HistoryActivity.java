/*
 * Shows the user's watched history or saved collection as Movies and Shows tabs and keeps the
 * local store in step with the Trakt service; the "title" extra picks the mode. onCreate reads the
 * cached token and poster map from shared preferences, picks a TV or phone layout, and setFragment
 * builds the two tab fragments that show the local rows. The refresh button runs clickSyncTrakt,
 * then checkLastActivity, then getTraktMovieToLocal and getTraktShowToLocal; these replace the
 * local rows and restart the activity once both have counted themselves in checkSyncSuccess. In
 * history mode the eraser button runs deleteHistoryPage, then deleteHistoryToTrakt, which removes
 * entries remotely, clears the local rows for the tab in indexTab and rebuilds the tabs. title,
 * indexTab and tokenTrakt are shared state read by most of these steps.
 */
package com.elvanex.movie.View.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.applovin.adview.AppLovinAdView;
import com.elvanex.movie.Adapter.AdapterHistory;
import com.elvanex.movie.Adapter.Tab_Adapter;
import com.elvanex.movie.Common.BobbyAppTracking;
import com.elvanex.movie.Data.MovieInfo;
import com.elvanex.movie.Data.TraktLocal;
import com.elvanex.movie.FetchData.Asynctask.FetchHeader;
import com.elvanex.movie.FetchData.Database.BookmarkModel;
import com.elvanex.movie.FetchData.Database.HistoryModel;
import com.elvanex.movie.FetchData.Database.MovieBaseInfo;
import com.elvanex.movie.Interface.AsyncResponse;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utility;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.View.Fragment.FragmentHistory_Movie;
import com.elvanex.movie.View.Fragment.FragmentHistory_Show;
import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends AppCompatActivity implements AsyncResponse, NavigationView.OnNavigationItemSelectedListener {
    Activity mAcvity;
    GridView gridview_movie;
    TextView title_category;
    Toolbar toolbar;
    /**
     * Shared progress dialog, created at the end of onCreate. The sync and delete requests show it
     * and dismiss it from their callbacks, so those paths rely on onCreate having finished.
     */
    public ProgressDialog dialogloading;
    private SharedPreferences myPrefs;
    SharedPreferences.Editor editor;
    Cursor dataCursor;
    RelativeLayout relative_layout;
    FrameLayout frame_main;
    RecyclerView recycleMenuProl;
    TextView info;
    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Filled by the getAliasLocal and getTraktBookmarkLocal responses; each response swaps in a
     * new list before parsing into it.
     */
    List<TraktLocal> arrTrakt;
    Tab_Adapter tab_adapter;
    /**
     * Local history store, created in onCreate in both modes, since deleting and history syncing
     * both go through it.
     */
    HistoryModel historyModel;
    /**
     * Local bookmark store; created only when the title does not contain "History", and each use
     * of it here sits behind that same title check.
     */
    BookmarkModel bookmarkModel;

    private static final int MOVIE_LOADER = 2;
    /**
     * Set by the first back press and never cleared, so after the first warning every later back
     * press exits.
     */
    private boolean exit_app = false;
    private Boolean isShow = false;
    private Boolean loadmore = true;
    /**
     * Position of the selected tab: 0 for Movies, 1 for Shows. It is passed as a string type to
     * the history model when listing or deleting, and it picks the wording of the delete prompt.
     */
    int indexTab=0;

    /**
     * Menu position of this screen: 5 in history mode, 4 otherwise. It checks the drawer item and
     * marks the TV menu entry.
     */
    int index;
    TextView toolbar_title;

    private AdapterHistory listAdapter;
    ArrayList<MovieInfo> lstMovie;

    /**
     * Base cell size for the grid; setupGridView replaces it with the smaller screen dimension.
     */
    public int size_item = 120;

    private AppLovinAdView adViewLovin;
    private AdView mAdView;
    /**
     * Counts finished sync responses. It is reset to 0 before the movie and show requests start
     * and each successful response adds one, so the second one to finish sees 2 and reloads the
     * screen.
     */
    int checkSyncSuccess = 0;
    /**
     * Default ad network; loadads overwrites it from the "typeAds" preference when a network is
     * available.
     */
    String typeAds = "applovin";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAcvity = this;
        myPrefs = getSharedPreferences("mycache", Context.MODE_PRIVATE);
        editor = myPrefs.edit();
        // Read once here; the later logged-in checks in clickSyncTrakt and the delete methods use
        // this stored value.
        tokenTrakt = myPrefs.getString("tokenTrakt", "");

        // The poster cache is a JSON object string. If it is empty or does not parse, posterObject
        // keeps the empty object it was initialised with, and later lookups fall back to an empty
        // poster.
        SharedPreferences posterPre = mAcvity.getSharedPreferences("poster", Context.MODE_PRIVATE);
        poster_json =  posterPre.getString("poster_json", "");
        try{
            posterObject = new JSONObject(poster_json);
        }catch (Exception e){}

        // The launching intent must carry a "title" extra; its text decides history mode or
        // bookmark mode everywhere in this class.
        title = getIntent().getExtras().getString("title");

        historyModel = new HistoryModel(this);
        // Runs before the layout and fragments are built, so the tabs query the store only after
        // this call.
        historyModel.mirgateOldDBBookmarkHisotry(this);

        // History mode is decided with contains here and in the sync code, while the menu, the
        // toolbar padding and the TV background compare with equals("History").
        if (title.contains("History")) {
            index = 5;
        } else {
            index = 4;
            bookmarkModel = new BookmarkModel(this);
        }
        // HomeActivity.isTV is static state from the home screen; onResume relaunches this
        // activity if it no longer matches the device.
        if (HomeActivity.isTV) {
            TV();
        } else {
            notTV();
        }


        // The dialog is built here so it exists before any menu action can show it; each action
        // sets its own message.
        dialogloading = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
        dialogloading.setIndeterminateDrawable(new DoubleBounce());
        dialogloading.setCancelable(true);
        dialogloading.setCanceledOnTouchOutside(true);

        loadads();

    }

    public void TV() {
        setContentView(R.layout.activity_history_tv);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        frame_main = findViewById(R.id.frame_main);
        relative_layout = findViewById(R.id.relative_layout);
        info = findViewById(R.id.emptyy);

        recycleMenuProl = findViewById(R.id.recycleMenuProl);
        gridview_movie = findViewById(R.id.gridview_movie);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);

        // Each margin is 5% of the home screen's width or height, run through Utils.dpFromPx. For
        // example, a 1920-wide screen gives 96 before conversion.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) relative_layout.getLayoutParams();
        params.setMargins((int) Utils.dpFromPx(this, HomeActivity.width * 5 / 100),
                (int) Utils.dpFromPx(this, HomeActivity.height * 5 / 100),
                (int) Utils.dpFromPx(this, HomeActivity.width * 5 / 100),
                (int) Utils.dpFromPx(this, HomeActivity.height * 5 / 100));
        relative_layout.setLayoutParams(params);

        title = getIntent().getExtras().getString("title");
        toolbar = findViewById(R.id.toolbar);
        // A transparent toolbar lets the TV background set on frame_main show through.
        toolbar.setBackgroundColor(Color.TRANSPARENT);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (!HomeActivity.isTV) {
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        }

        info.setAlpha(1f);
        info.setBackgroundColor(getResources().getColor(R.color.transparent));

        // The background choice depends on an exact "History" title; any other title takes the
        // second image.
        if (title.equals("History")) {
            background = "https://i.ytimg.com/vi/PSoRx87OO6k/maxresdefault.jpg";
        } else {
            background = "https://t2.genius.com/unsafe/700x300/https%3A%2F%2Fimages.genius.com%2Fd0561ae5b05e1cfef38a689ea0d73e09.1000x429x1.jpg";
        }

        Utils.setBackGroundTV(this, frame_main);
        // Builds the TV side menu in recycleMenuProl, with index marking this screen's entry.
        Utils.setUpMenuForTV(this, recycleMenuProl, index);
        LinearLayout linear = findViewById(R.id.lnr_menu_tv);
        linear.setVisibility(View.VISIBLE);

        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(title);
        toolbar_title.setGravity(Gravity.LEFT);

        // An empty list is ready before the tabs are built.
        lstMovie = new ArrayList<>();
        setFragment();
    }

    public void notTV() {
        setContentView(R.layout.activity_history);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        toolbar_title = findViewById(R.id.toolbar_title);
        title = getIntent().getExtras().getString("title");

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);

        setFragment();

        // Checking the drawer item at position index highlights this screen in the navigation
        // drawer.
        NavigationView navigationView = Utils.setNavigation(this, title);
        navigationView.setNavigationItemSelectedListener(this);
        MenuItem menuItem = navigationView.getMenu().getItem(index);
        menuItem.setChecked(true);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (!HomeActivity.isTV) {
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        }

        lstMovie = new ArrayList<>();
        // An adapter with no cursor gives onFinish something to notify.
        listAdapter = new AdapterHistory(this, null, 0);

        // Resolves the theme's action bar height in pixels; it stays 0 if the theme has no such
        // attribute.
        TypedValue typedValue = new TypedValue();
        int actionBarHeight = 0;
        if(getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }

        // In history mode the title is indented by one action bar height; for example, a 168 px
        // action bar puts the text 168 px from the left. Bookmark mode uses no padding.
        if(title.equals("History")){
            toolbar_title.setPadding(actionBarHeight,0,0,0);
        }else{
            toolbar_title.setPadding(0,0,0,0);
        }
    }

    /**
     * Gives gridview_movie an empty AdapterHistory, sizes its columns after layout and opens the
     * detail screen on tap. gridview_movie is looked up only in TV(), so this works only with the
     * TV layout.
     */
    public void setupGridView() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        // size_item becomes the smaller of the screen's height and width; a 1080x1920 portrait
        // screen gives 1080.
        size_item = screenHeight;
        if (size_item > screenWidth) {
            size_item = screenWidth;
        }
        listAdapter = new AdapterHistory(this, null, 0);
        gridview_movie.setAdapter(listAdapter);

        // The column count needs the grid's measured width, which exists only after layout. That
        // is why it is computed in a global layout callback, which runs on every layout pass.
        gridview_movie.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                double width = gridview_movie.getWidth();

                // When the home screen is at least 1920 px wide, 80 px are added before dividing,
                // which can raise the column count.
                if (HomeActivity.width >= 1920) {
                    width = (width + 80);
                }

                // size_item / 2 is an integer division done before the double division. Width 1080
                // with size_item 1080 gives 1080 / 540 = 2.0, so 2 columns; width 1000 gives 1.85,
                // which rounds to 2.
                double faktor = width / (size_item / 2);
                int result = (int) Math.round(faktor);
                // TV always uses 5 columns with 8 dp gaps, whatever the computed result.
                if (HomeActivity.isTV) {
                    gridview_movie.setNumColumns(5);
                    gridview_movie.setVerticalSpacing((int) Utils.pxFromDp(HistoryActivity.this, 8));
                    gridview_movie.setHorizontalSpacing((int) Utils.pxFromDp(HistoryActivity.this, 8));
                } else {
                    gridview_movie.setNumColumns(result);
                }
            }
        });

        // go to Detail Activity
        gridview_movie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's row cursor: column 16 is passed on as the title and column 6 as
                // the alias, so this depends on the column order of that cursor.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                String title = cursor.getString(16);
                String alias = cursor.getString(6);

                Intent intent = new Intent(HistoryActivity.this, DetailNewsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("alias", alias);
                bundle.putString("title", title);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Ads are requested again after the grid is set up.
        loadads();
    }

    /**
     * Builds a new pager with Movies and Shows fragments, both given the same title bundle so each
     * knows which mode to query. It runs again after deletes to reload the lists from the store.
     */
    public void setFragment(){
        FragmentHistory_Movie movie = new FragmentHistory_Movie();
        FragmentHistory_Show show = new FragmentHistory_Show();

        Bundle bun = new Bundle();
        bun.putString("title",title);

        tab_adapter = new Tab_Adapter(getSupportFragmentManager());
        // The titles given to the adapter here are replaced below with "Movies" and "Shows" once
        // the tabs exist.
        tab_adapter.addFragmentTitle(movie, "ONE");
        tab_adapter.addFragmentTitle(show, "TWO");
        movie.setArguments(bun);
        show.setArguments(bun);
        viewPager.setAdapter(tab_adapter);
        tabLayout.setupWithViewPager(viewPager);

        // getTabAt only returns tabs after setupWithViewPager has created them from the adapter,
        // so this must follow that call.
        tabLayout.getTabAt(0).setText("Movies");
        tabLayout.getTabAt(1).setText("Shows");

        // The custom views are set after the text; these layouts decide how each tab finally
        // looks.
        tabLayout.getTabAt(0).setCustomView(R.layout.menu_tab_layout);
        tabLayout.getTabAt(1).setCustomView(R.layout.menu_tab_show);

        // Only the selected position is tracked; indexTab decides which type the eraser removes.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                indexTab = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Loads a banner only when a network is available. The "typeAds" value in "myPrefs" picks the
     * admob path or the applovin path, with the current typeAds as the default.
     */
    public void loadads() {
        if (Utility.hasNetworkConnection(this)) {
            typeAds = getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getString("typeAds", typeAds);
            if (typeAds.equals("admob")) {
                Utils.loadadmob(this, mAdView);
            } else {
                Utils.loadapplovin(this, adViewLovin, mAdView);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Bookmark mode gets backup_icon; history mode gets history_menu with an eraser action.
        // Both menus must hold refresh_icon, because it is looked up below in either mode.
        if(!title.equals("History")){
            inflater.inflate(R.menu.backup_icon, menu);
        }else{
            inflater.inflate(R.menu.history_menu, menu);

            // Tints the second item of history_menu; getItem(1) throws if that menu has fewer than
            // two items.
            final MenuItem item = menu.getItem(1);
            Drawable drawable = item.getIcon();

            if (drawable != null) {
                // mutate gives this icon its own drawable state, so the color filter does not
                // change other users of the same resource.
                drawable.mutate();
                drawable.setColorFilter(getResources().getColor(R.color.selected_menu), PorterDuff.Mode.SRC_ATOP);
            }

            // The action view is a button, so its clicks go to the listener below rather than to
            // onOptionsItemSelected.
            final ImageButton imgButtonEraser = (ImageButton) MenuItemCompat.getActionView(menu.findItem(R.id.eraser_icon));
            imgButtonEraser.setImageDrawable(getResources().getDrawable(R.drawable.baseline_delete_forever_white_24));
            imgButtonEraser.setBackgroundColor(getResources().getColor(R.color.transparent));
            // The oval background marks focus during remote or keyboard navigation; without focus
            // the background is transparent.
            imgButtonEraser.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        imgButtonEraser.setBackground(getResources().getDrawable(R.drawable.shape_oval));
                    } else {
                        imgButtonEraser.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                }
            });

            imgButtonEraser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogloading.setMessage("History Deleting...");

                    // The prompt names movies on tab 0 and shows on any other tab.
                    String title = "Do you want to delete all history movies ?";
                    if(indexTab!=0){
                        title = "Do you want to delete all history shows ?";
                    }
                    new MaterialDialog.Builder(HistoryActivity.this)
                            .title("History")
                            .content(title)
                            .positiveText("OK")
                            .negativeText("Cancel")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Only a confirmed prompt starts the delete.
                                    deleteHistoryPage();
                                }
                            }).show();

                }
            });
        }

        // The first item is tinted in both modes.
        final MenuItem item = menu.getItem(0);
        Drawable drawable = item.getIcon();

        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.selected_menu), PorterDuff.Mode.SRC_ATOP);
        }

        final ImageButton imgButton = (ImageButton) MenuItemCompat.getActionView(menu.findItem(R.id.refresh_icon));
        imgButton.setImageDrawable(getResources().getDrawable(R.drawable.baseline_autorenew_white_24));
        imgButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        imgButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    imgButton.setBackground(getResources().getDrawable(R.drawable.shape_oval));
                } else {
                    imgButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            }
        });

        // The refresh button does the same as the refresh_icon branch in onOptionsItemSelected.
        imgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickSyncTrakt();
            }
        });

        return true;
    }



    /**
     * Reads the local history rows for the current tab's type, turns each into a Trakt removal
     * entry, and sends them in groups through deleteHistoryToTrakt.
     */
    public void deleteHistoryPage(){
        Cursor cursor = historyModel.getListHistoryByType(String.valueOf(indexTab));
        JSONObject ids;
        JSONArray array,arrayShow,seasons ;

        array = new JSONArray();
        arrayShow = new JSONArray();

        if(cursor.moveToFirst()) {
            int index_movie = 0;
            int index_show = 0;
            int i = 0;
            do {
                try {
                    // A show row becomes {"ids":{"trakt":id},"seasons":[{"number":season}]}, which
                    // removes that one season. A movie row becomes {"ids":{"trakt":id}}.
                    if(cursor.getInt(cursor.getColumnIndexOrThrow("is_show"))==1){
                        ids = new JSONObject();
                        ids.put("trakt",cursor.getString(cursor.getColumnIndexOrThrow("trakt_id")));

                        JSONObject show = new JSONObject();
                        show.put("ids",ids);

                        seasons = new JSONArray();
                        JSONObject season = new JSONObject();
                        season.put("number" , cursor.getInt(cursor.getColumnIndexOrThrow("season")));
                        seasons.put(0, season);
                        show.put("seasons", seasons);
                        // index_show and index_movie keep each array's positions consecutive on
                        // their own, whatever the row order.
                        arrayShow.put(index_show, show);
                        index_show++;
                    }else{
                        ids = new JSONObject();
                        ids.put("trakt",cursor.getString(cursor.getColumnIndexOrThrow("trakt_id")));

                        JSONObject obj = new JSONObject();
                        obj.put("ids",ids);
                        array.put(index_movie, obj);
                        index_movie++;
                    }

                    // Sends at every 50th row and at the last row. The arrays are never emptied
                    // here, so each send includes all entries added up to that row.
                    if((i>0 && i%50==0) || i==cursor.getCount() -1){
                        // The flag is 1 only when fewer than 50 rows remain after i. With 120
                        // rows, sends happen at i=50 (70 left, flag 0), i=100 (20 left, flag 1)
                        // and i=119 (1 left, flag 1). With 30 rows, only i=29 sends, with flag 1.
                        if(cursor.getCount() - i <50){
                            deleteHistoryToTrakt(this,array,arrayShow,1);
                        }else{
                            deleteHistoryToTrakt(this,array,arrayShow,0);
                        }

                    }
                    i++;
                } catch (Exception e) {
                    // A row that fails to read or build is logged, and the loop moves on to the
                    // next row.
                    Log.e("Error", e.getMessage());
                }
            } while (cursor.moveToNext());
        }
        // The requests carry the JSON arrays already built, not the cursor, so closing it here
        // does not affect them.
        cursor.close();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * AsyncResponse callback: refreshes the grid adapter. Once loading has ended, it shows the
     * no-data text for an empty list, or otherwise rebuilds the TV menu and focuses the grid.
     */
    @Override
    public void onFinish(boolean loading) {

        listAdapter.notifyDataSetChanged();

        if (loading) {

        } else {
            if (listAdapter.getCount() == 0) {
                info.setText(R.string.no_data);
                info.setVisibility(View.VISIBLE);
            } else {
                Utils.setUpMenuForTV(this, recycleMenuProl,index);
                gridview_movie.requestFocus();
                info.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.refresh_icon) {
            clickSyncTrakt();
        } else if (id == R.id.search_icon) {
            Intent intent_search = new Intent(this, SearchActivity.class);
            startActivity(intent_search);
        }

        // super is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Utils.doMenuAction carries out the drawer navigation, given this screen's index.
        Utils.doMenuAction(id,this,index);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        exitApp(this);
    }

    /**
     * The first back press only shows a toast and sets exit_app. The next press calls super and
     * finishAffinity, which closes every activity in this task below and including this one.
     */
    public void exitApp(Activity activity) {
        if (exit_app) {
            super.onBackPressed();
            finishAffinity();
        } else {
            Toast.makeText(activity, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            exit_app = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // If the device's TV check now differs from the static flag, the activity is
            // relaunched with the same intent so the other layout is used. Any exception here is
            // ignored.
            if (HomeActivity.isTV != Utils.isTV(mAcvity)) {
                finish();
                startActivity(getIntent());
            }
        } catch (Exception e) {
        }

    }

    /**
     * POSTs the alias as the form field "malias" and fills arrTrakt with TraktLocal entries
     * (traktId, show, season) from the response's "data" array. Network errors are ignored, and a
     * parse error keeps whatever was added before it.
     */
    public void getAliasLocal(Context context, String alias) {
        RequestQueue requestQueue = ((BobbyAppTracking) context.getApplicationContext()).getRequestQueue();

        String URL = "https://api.backend.example/bbhero/getTrakt";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        try {
                            arrTrakt = new ArrayList<>();
                            jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                arrTrakt.add(new TraktLocal(obj.getInt("traktId"), obj.getBoolean("show"), obj.getInt("season")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                final Map<String, String> params = new HashMap<>();

                // Volley sends the map from getParams as a form-encoded body for POST requests.
                params.put("malias", alias);

                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Makes the same request and does the same parsing as getAliasLocal; both write into arrTrakt.
     */
    public void getTraktBookmarkLocal(Context context, String alias) {
        RequestQueue requestQueue = ((BobbyAppTracking) context.getApplicationContext()).getRequestQueue();

        String URL = "https://api.backend.example/bbhero/getTrakt";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        try {
                            arrTrakt = new ArrayList<>();
                            jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                arrTrakt.add(new TraktLocal(obj.getInt("traktId"), obj.getBoolean("show"), obj.getInt("season")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                final Map<String, String> params = new HashMap<>();

                params.put("malias", alias);

                return params;
            }
        };
        requestQueue.add(stringRequest);
    }


    /**
     * Replaces the local movie rows for the current mode with the user's Trakt movie history or
     * collection, using the first page of up to 500 items.
     */
    public void getTraktMovieToLocal() {

        Log.e("getTraktMovieToLocal",String.valueOf(System.currentTimeMillis()));
        SharedPreferences myPrefs = mAcvity.getSharedPreferences("mycache", Context.MODE_PRIVATE);
        // This local tokenTrakt hides the field; getHeaders below captures this freshly read
        // value.
        String tokenTrakt = myPrefs.getString("tokenTrakt", "");
        String url = Utils.traktUrl + "sync/history/movies?limit=500&page=1";
        if (!title.contains("History")) {
            url = Utils.traktUrl + "sync/collection/movies?limit=500&page=1";
        }
        RequestQueue requestQueue;
        // Local rows are cleared before the request goes out, so the store stays empty until the
        // response has been inserted.
        if (title.contains("History")) {
            historyModel.deleteHistoryLocal();
        } else {
            bookmarkModel.deleteBookmarkLocal();
        }
        requestQueue = ((BobbyAppTracking) getApplication()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        MovieBaseInfo mb;
                        String date, poster = "";
                        int traktId;
                        JSONArray jsonArray = null;
                        ArrayList<MovieBaseInfo> list_h = new ArrayList<>();
                        ArrayList<MovieBaseInfo> list_b = new ArrayList<>();

                        Log.e("insert movie begin",String.valueOf(System.currentTimeMillis()));

                        MovieBaseInfo lastMovie = new MovieBaseInfo("", "", "", "", "", "");

                        try {
                            jsonArray = new JSONArray(response);
                            JSONObject jsonObject;
                            // Walks the response from the last element to the first, so rows are
                            // inserted in reverse of response order.
                            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                                jsonObject = jsonArray.getJSONObject(i);
                                JSONObject movie = jsonObject.getJSONObject("movie");

                                if(title.contains("History")){
                                    date = jsonObject.getString("watched_at");
                                }else{
                                    date = jsonObject.getString("collected_at");
                                }
                                String movieTitle = movie.getString("title");
                                JSONObject ids = movie.getJSONObject("ids");

                                traktId = ids.getInt("trakt");
                                int malId = 0;

                                // The poster map is used only when the cached string is longer
                                // than 5 characters. The key comes from Utils.genTraktKey with
                                // type "0", the trakt id and "0", and a missing key gives "".
                                if (poster_json.length() > 5) {
                                    try {
                                        poster = posterObject.getString(Utils.genTraktKey("0", String.valueOf(traktId), "0"));
                                    } catch (Exception e) {
                                        poster = "";
                                    }
                                    // Arguments: empty first, "0" marking a movie, the trakt id,
                                    // malId (always 0 here), the title, the poster and the date.
                                    mb = new MovieBaseInfo("", "0", String.valueOf(traktId), String.valueOf(malId), movieTitle, poster, date);

                                } else {
                                    poster = "";
                                    mb = new MovieBaseInfo("", "0", String.valueOf(traktId), String.valueOf(malId), movieTitle, poster, date);
                                }

                                // History keeps every play. Collection mode keeps an entry only
                                // when its getTrakt differs under != from that of the last entry
                                // kept.
                                if (title.contains("History")) {
                                    list_h.add(mb);
                                } else {
                                    if (lastMovie.getTrakt() != mb.getTrakt()) {
                                        list_b.add(mb);
                                        lastMovie = mb;
                                    }
                                }


                            }

                            // The whole batch is inserted in one call, after every element has
                            // been parsed.
                            if (title.contains("History")) {
                                historyModel.insertMultiHistory(list_h);
                            } else {
                                bookmarkModel.insertMultiBookmark(list_b);
                            }

                            checkSyncSuccess+=1;

                            // reload the page once both movies and shows are synced
                            if(checkSyncSuccess>1){
                                // Starts a new instance with the same title and finishes this one,
                                // so the tabs reload from the new rows. Volley delivers responses
                                // on the main thread, so the two sync callbacks never update the
                                // counter at the same time.
                                Intent myIntent = new Intent(mAcvity, HistoryActivity.class);
                                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Bundle b = new Bundle();
                                b.putString("title", title);
                                myIntent.putExtras(b);
                                startActivity(myIntent);
                                mAcvity.finish();
                            }

                            Log.e("insert movie finish",String.valueOf(System.currentTimeMillis()));


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the counter is not advanced, so no reload happens.
                        Toast.makeText(mAcvity, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                // Uses the token captured from preferences at the start of this method.
                headers.put("Authorization", "Bearer " + tokenTrakt);
                headers.put("trakt-api-version", Utils.trakt_version);
                headers.put("trakt-api-key", Utils.clientIdTrakt);
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }


    String background = "";
    /**
     * Copied from the intent extra; every mode check reads it.
     */
    String title = "";
    /**
     * Trakt access token. The delete methods treat a length over 5 as logged in; clickSyncTrakt
     * treats a length under 1 as logged out.
     */
    String tokenTrakt = "";
    private boolean mTwoPane = false;
    String poster_json = "";
    /**
     * Parsed from poster_json in onCreate; it stays an empty object when parsing fails.
     */
    JSONObject posterObject = new JSONObject();
    /**
     * Runs the same sync as getTraktMovieToLocal but for shows, using "last_collected_at" as the
     * collection date. It clears no local rows itself; that clearing is done in
     * getTraktMovieToLocal, which checkLastActivity calls just before this.
     */
    public void getTraktShowToLocal() {
        Log.e("getTraktShowToLocal",String.valueOf(System.currentTimeMillis()));
        SharedPreferences myPrefs = mAcvity.getSharedPreferences("mycache", Context.MODE_PRIVATE);
        String tokenTrakt = myPrefs.getString("tokenTrakt", "");
        String url = Utils.traktUrl + "sync/history/shows?limit=500&page=1";
        if (!title.contains("History")) {
            url = Utils.traktUrl + "sync/collection/shows?limit=500&page=1";
        }

        RequestQueue requestQueue;
        requestQueue = ((BobbyAppTracking) getApplication()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("insert show begin",String.valueOf(System.currentTimeMillis()));

                        String date = "", showTitle, poster = "";
                        int traktId, season;
                        JSONArray jsonArray = null;
                        JSONArray seasons = null;
                        JSONObject shows = null;
                        MovieBaseInfo lastMovie = new MovieBaseInfo("", "", "", "", "", "");
                        MovieBaseInfo mb;
                        ArrayList<MovieBaseInfo> list_h = new ArrayList<>();
                        ArrayList<MovieBaseInfo> list_b = new ArrayList<>();
                        try {
                            jsonArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject jsonObject = null;
                        // Reverse order, as in the movie sync.
                        for (int i = jsonArray.length() - 1; i >= 0; i--) {
                            // In history mode each element is one watched episode. In collection
                            // mode each element is one show with a seasons array, handled in the
                            // else branch.
                            if (title.contains("History")) {
                                Log.e("insert a record begin",String.valueOf(System.currentTimeMillis()));

                                try {
                                    jsonObject = jsonArray.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    jsonObject = null;
                                }
                                JSONObject show = null;
                                try {
                                    show = jsonObject.getJSONObject("show");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if(title.contains("History")){
                                    try {
                                        date = jsonObject.getString("watched_at");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else{
                                    try {
                                        date = jsonObject.getString("last_collected_at");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                try {
                                    showTitle = show.getString("title");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showTitle = null;
                                }
                                JSONObject ids = null;
                                try {
                                    ids = show.getJSONObject("ids");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    traktId = ids.getInt("trakt");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    traktId = 0;
                                }
                                try {
                                    // The season comes from the episode object; if it is missing,
                                    // 0 is used.
                                    JSONObject episode = jsonObject.getJSONObject("episode");
                                    season = episode.getInt("season");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    season = 0;
                                }
                                String seasonTitle = showTitle + " - Season " + season;
                                // a show with no cached poster gets none
                                poster = "";
                                if (poster_json.length() > 5) {
                                    try {
                                        // The poster key uses type "1", the trakt id and the
                                        // season, so each season can have its own poster.
                                        poster = posterObject.getString(Utils.genTraktKey("1", String.valueOf(traktId), String.valueOf(season)));
                                    } catch (Exception e) {
                                        poster = "";
                                    }
                                }
                                // "1" marks a show; the fourth field holds the season where the
                                // movie sync stores malId.
                                mb = new MovieBaseInfo("", "1", String.valueOf(traktId), String.valueOf(season), seasonTitle, poster, date);

                                // In history mode an entry is kept only when its getTrakt differs
                                // from that of the last entry kept, so a run of plays that compare
                                // equal there gives one row.
                                if (!title.contains("History")) {
                                    list_b.add(mb);
                                } else {
                                    if (lastMovie.getTrakt() != mb.getTrakt()) {
                                        list_h.add(mb);
                                        lastMovie = mb;
                                    }
                                }

                            } else {

                                try {
                                    jsonObject = jsonArray.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    jsonObject = null;
                                }
                                try {
                                    shows = jsonObject.getJSONObject("show");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    shows = null;
                                }

                                if(title.contains("History")){
                                    try {
                                        date = jsonObject.getString("watched_at");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else{
                                    try {
                                        date = jsonObject.getString("last_collected_at");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                try {
                                    showTitle = shows.getString("title");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showTitle = null;
                                }
                                JSONObject ids = null;
                                try {
                                    ids = shows.getJSONObject("ids");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    traktId = ids.getInt("trakt");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    traktId = 0;
                                }

                                try {
                                    seasons = jsonObject.getJSONArray("seasons");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    seasons = null;
                                }

                                // One entry for each listed season, all sharing the show's title,
                                // id and date.
                                for (int j = 0; j < seasons.length(); j++) {

                                    int number;
                                    try {
                                        number = seasons.getJSONObject(j).getInt("number");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        number = 0;
                                    }
                                    String seasonTitle = showTitle + " - Season " + number;
                                    if (poster_json.length() > 5) {
                                        try {
                                            poster = posterObject.getString(Utils.genTraktKey("1", String.valueOf(traktId), String.valueOf(number)));
                                        } catch (Exception e) {
                                            poster = "";
                                        }
                                    } else {
                                        poster = "";
                                    }

                                    mb = new MovieBaseInfo("", "1", String.valueOf(traktId), String.valueOf(number), seasonTitle, poster, date);

                                    if (title.contains("History")) {
                                        list_h.add(mb);
                                    } else {
                                        list_b.add(mb);
                                    }
                                }
                            }
                            Log.e("insert a record finish",String.valueOf(System.currentTimeMillis()));
                        }

                        // The batch is inserted once, after every element has been handled.
                        if (title.contains("History")) {
                            historyModel.insertMultiHistory(list_h);
                        } else {
                            bookmarkModel.insertMultiBookmark(list_b);
                        }

                        // The second sync response to finish reaches 2 and relaunches the screen,
                        // whichever of the two it is.
                        checkSyncSuccess +=1;
                        if(checkSyncSuccess>1) {
                            Intent myIntent = new Intent(mAcvity, HistoryActivity.class);
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Bundle b = new Bundle();
                            b.putString("title", title);
                            myIntent.putExtras(b);
                            startActivity(myIntent);
                            mAcvity.finish();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request shows Volley's message and does not advance the
                        // counter.
                        Toast.makeText(mAcvity, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + tokenTrakt);
                headers.put("trakt-api-version", Utils.trakt_version);
                headers.put("trakt-api-key", Utils.clientIdTrakt);
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }



    /**
     * Sends a Trakt history removal for the given movie and show entries, then rebuilds the tabs.
     * The clearHistory flag, set by deleteHistoryPage, decides whether a successful response also
     * deletes the local rows of the current tab.
     */
    public void deleteHistoryToTrakt(final Context context, JSONArray movies, JSONArray shows, int clearHistory) {
        // A token longer than 5 characters counts as logged in. Otherwise only the local rows are
        // removed and no dialog is shown.
        if (tokenTrakt.length() > 5) {
            if (dialogloading != null) {
                dialogloading.setMessage("History Deleting...");
                dialogloading.show();
            }
            JSONObject all = new JSONObject();
            try {
                // The body is {"movies":[...],"shows":[...]}; an exception from put is ignored.
                all.put("movies", movies);
                all.put("shows", shows);
            }catch (Exception e){}
            final String requestBody = all.toString();

            RequestQueue requestQueue = ((BobbyAppTracking) context.getApplicationContext()).getRequestQueue();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.traktUrl + "sync/history/remove",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Only a batch flagged 1 clears local rows; other sends just rebuild
                            // the tabs.
                            if(clearHistory==1){
                                historyModel.deleteAll(String.valueOf(indexTab));
                            }
                            setFragment();
                            dialogloading.dismiss();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The error path clears the local rows whatever the flag is, so the
                            // local list empties even when the remote call fails.
                            historyModel.deleteAll(String.valueOf(indexTab));
                            setFragment();
                            dialogloading.dismiss();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return Utils.HeaderTrakt(HistoryActivity.this);
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    // On Android, String.getBytes() uses UTF-8 by default, which matches the
                    // declared content type.
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

            };
            requestQueue.add(stringRequest);
            // 30 second timeout with Volley's default retry count and backoff.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        } else {
            historyModel.deleteAll(String.valueOf(indexTab));
            setFragment();
        }
    }

    /**
     * Sends only the shows array; the movies argument is not put in the body. With a token, local
     * rows are left as they are and only the tabs are rebuilt. Without one, the current tab's
     * local rows are deleted.
     */
    public void deleteHistoryShowToTrakt(final Context context, JSONArray movies, JSONArray shows) {
        if(tokenTrakt.length()>5){
            JSONObject all = new JSONObject();
            try {
                all.put("shows", shows);
            }catch (Exception e){}
            final String requestBody = all.toString();

            RequestQueue requestQueue = ((BobbyAppTracking) context.getApplicationContext()).getRequestQueue();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.traktUrl + "sync/history/remove",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            setFragment();
                            dialogloading.dismiss();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            setFragment();
                            dialogloading.dismiss();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return Utils.HeaderTrakt(HistoryActivity.this);
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

            };
            requestQueue.add(stringRequest);
        }else{
            historyModel.deleteAll(String.valueOf(indexTab));
            setFragment();
            dialogloading.dismiss();
        }
    }


    /**
     * Sets the dialog text and starts FetchHeader whatever the login state is. With no token it
     * offers a login dialog; OK opens SettingActivity and closes this screen, so the token is read
     * again by onCreate the next time the screen opens.
     */
    public void clickSyncTrakt(){
        dialogloading.setMessage("Trakt Syncing...");
        new FetchHeader(mAcvity).execute("");
        if (tokenTrakt.length() < 1) {
            new MaterialDialog.Builder(this)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            startActivity(new Intent(HistoryActivity.this, SettingActivity.class));
                            finish();
                        }
                    }).dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            }).title("Login Trakt")
                    .content("You must login to sync data Trakt.")
                    .negativeText("Cancel")
                    .positiveText("OK")
                    .show();
        } else {
            // A stored token goes on to the last-activity check, which decides whether a full sync
            // is needed.
            checkLastActivity();
        }
    }

    /**
     * Asks Trakt for its last-activity timestamps and starts the movie and show sync only when the
     * "all" value differs from the one saved for this mode.
     */
    public void checkLastActivity() {
        if (dialogloading != null) {
            dialogloading.show();
        }
        RequestQueue requestQueue;
        requestQueue = ((BobbyAppTracking) getApplication()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Utils.traktUrl + "sync/last_activities",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("CheckLastActivityRespo", String.valueOf(System.currentTimeMillis()));
                            // The "all" value is read as a string; it is compared as text and
                            // never parsed.
                            String lastActiAllStr = new JSONObject(response).getString("all");
                            SharedPreferences pre = mAcvity.getSharedPreferences("lastTraktActivity", Context.MODE_PRIVATE);

                            // History and bookmark modes keep separate saved marks, so syncing one
                            // mode does not make the other skip its sync.
                            String lastActiAllSaved = pre.getString("lasttrakthis", "");
                            if (!title.contains("History")) {
                                lastActiAllSaved = pre.getString("lasttraktbookmark", "");
                            }


                            // Sync runs when the saved string does not contain the new value. The
                            // new mark is stored before the two requests finish.
                            if (!lastActiAllSaved.contains(lastActiAllStr)) {
                                SharedPreferences.Editor edit = mAcvity.getSharedPreferences("lastTraktActivity", Context.MODE_PRIVATE).edit();
                                if (title.contains("History")) {
                                    edit.putString("lasttrakthis", lastActiAllStr);
                                } else {
                                    edit.putString("lasttraktbookmark", lastActiAllStr);
                                }
                                edit.apply();
                                // The counter is reset before both requests so the reload waits
                                // for both of them.
                                checkSyncSuccess=0;
                                getTraktMovieToLocal();
                                getTraktShowToLocal();

                            } else {
                                if (dialogloading != null) {
                                    dialogloading.dismiss();
                                }
                            }
                        } catch (Exception e) {
                            // If the response cannot be read, both syncs run anyway.
                            getTraktMovieToLocal();
                            getTraktShowToLocal();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only dismisses the dialog; no sync runs.
                        if (dialogloading != null) {
                            dialogloading.dismiss();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utils.HeaderTrakt(HistoryActivity.this);
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The GET request declares a JSON content type and an empty body.
                return "".getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };
        requestQueue.add(stringRequest);
    }


}
