/*
 * Shows the movie genres as a grid, with one layout for TV devices and another for phones and
 * tablets, chosen by the static HomeActivity.isTV flag. onCreate sets the layout and calls TV() or
 * notTV(), and each of these calls updateGenresList(). That method hands the shared lstGenres list
 * to a FetchGenres task, whose callback builds an AdapterGenres over the same list and sets the
 * grid's column count. Tapping a genre opens CategoryActivity with that genre's alias. A swipe
 * refresh resets the list and page and fetches again, and the back key must be pressed twice to
 * leave the app.
 */
package com.elvanex.movie.View.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.tvrecyclerview.TvRecyclerView;

import com.applovin.adview.AppLovinAdView;
import com.elvanex.movie.Adapter.AdapterGenres;
import com.elvanex.movie.Data.GenresInfo;
import com.elvanex.movie.FetchData.Asynctask.FetchGenres;
import com.elvanex.movie.Interface.VolleyCallBackGenres;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utility;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.Utils.ViewHolderUtil;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class GenresActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    BroadcastReceiver onComplete;
    /**
     * The list is fetched on create only while this is 1; a swipe refresh sets it back to 1 before
     * fetching again.
     */
    public int currentPage = 1;
    int numCol;
    AdapterGenres adapterGenres;
    private boolean exit_app = false;
    ArrayList<GenresInfo> lstGenres;
    FrameLayout frame_main;
    GridLayoutManager gridLayoutManager;
    RecyclerView gridview_movie;
    /**
     * Position of this screen in the navigation drawer, used to check its menu item and passed to
     * Utils.doMenuAction.
     */
    int index = 2;
    boolean isLoading = false;
    TextView info;
    RelativeLayout rltNoConnect;
    SwipeRefreshLayout swipeRefreshLayout;
    private AppLovinAdView adViewLovin;
    private AdView mAdView;
    RelativeLayout relative_layout;
    TvRecyclerView gridview_genres_tv;
    TextView title_category;
    RecyclerView recycleMenuProl;
    private Boolean isShow = false;
    private Boolean loadmore = true;
    private boolean mTwoPane = false;
    /**
     * Starts at 120 but is overwritten with the shorter side of the display before the column
     * count is computed.
     */
    public int size_item = 120;
    private boolean spanFollowsLayout = false;
    /**
     * Default ad network, used when the "typeAds" preference has not been saved.
     */
    String typeAds = "applovin";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (HomeActivity.isTV) {
            setContentView(R.layout.activity_genres_tv);
            rltNoConnect = this.findViewById(R.id.rltNoConnect);
            frame_main = this.findViewById(R.id.frame_main);
            relative_layout = this.findViewById(R.id.relative_layout);
            title_category = this.findViewById(R.id.title_category);
            // margins of 5% of the screen size around the content
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) relative_layout.getLayoutParams();
            // Integer division runs before the conversion, so a width of 1920 gives 5*1920/100 =
            // 96, which goes through Utils.dpFromPx; the left and right margins use the width and
            // the top and bottom margins use the height.
            params.setMargins((int) Utils.dpFromPx(this, 5 * HomeActivity.width/100), (int) Utils.dpFromPx(this, 5 * HomeActivity.height/100), (int) Utils.dpFromPx(this, 5 * HomeActivity.width/100), (int) Utils.dpFromPx(this, 5 * HomeActivity.height/100));
            relative_layout.setLayoutParams(params);

            // Runs after title_category has been looked up, because TV() sets its text.
            TV();
        } else {
            setContentView(R.layout.activity_genres);
            frame_main = this.findViewById(R.id.frame_main);
            rltNoConnect = this.findViewById(R.id.rltNoConnect);
            notTV();
        }
        // Both branches assign frame_main, so the background is applied to whichever layout was
        // inflated.
        Utils.setBackGroundTV(this, frame_main); //set background tv


    }

    /**
     * Unlike notTV(), this path checks no network and installs no refresh listener, so it fetches
     * once on create. Exceptions from the menu setup are swallowed, so the fetch and the ads still
     * run.
     */
    public void TV() {
        recycleMenuProl = this.findViewById(R.id.recycleMenuProl);
        lstGenres = new ArrayList<>();
        info = this.findViewById(R.id.emptyy);
        gridview_genres_tv = this.findViewById(R.id.gridview_genres_tv);
        swipeRefreshLayout = this.findViewById(R.id.refreshmain);
        title_category.setText("Genres");
        info.setAlpha(1);
        info.setBackgroundColor(getResources().getColor(R.color.transparent));

        //menu
        try{
            Utils.setUpMenuForTV(this, recycleMenuProl,2);
        } catch(Exception e){

        }
        if (currentPage == 1) {

            updateGenresList();
        }
        loadads();
    }

    /**
     * When offline, this shows the no-connection view and skips the fetch, but it still installs
     * the refresh listener so the user can retry by swiping. Index 2 checks the third drawer item.
     */
    public void notTV() {
        info = this.findViewById(R.id.emptyy);
        gridview_movie = this.findViewById(R.id.gridview_movie);
        swipeRefreshLayout = this.findViewById(R.id.refreshmain);
        NavigationView navigationView = Utils.setNavigation(this, "Genres");
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().getItem(index).setChecked(true);
        lstGenres =new ArrayList<>();
        if (currentPage == 1) {
            if (!Utility.hasNetworkConnection(this)) {
                rltNoConnect.setVisibility(View.VISIBLE);
            } else {
                rltNoConnect.setVisibility(View.GONE);
                updateGenresList();
            }
        }
        setRefreshmain();
        loadads();
    }
    /**
     * Only runs when online. A saved value of "admob" picks the AdMob loader and any other value
     * picks the AppLovin loader, with the ad view fields passed as they stand.
     */
    public void loadads(){
        if(Utility.hasNetworkConnection(this)){
            SharedPreferences share = getSharedPreferences("myPrefs",MODE_PRIVATE);
            typeAds = share.getString("typeAds",typeAds);
            if(typeAds.equals("admob")){
                Utils.loadadmob(this,mAdView);
            }else {
                Utils.loadapplovin(this,adViewLovin,mAdView);
            }
        }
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
     * When offline, this shows the no-connection view and stops the spinner at once. When online,
     * it shows the loading text and waits 1000 ms before replacing the list and fetching page 1;
     * the fetch callbacks stop the spinner.
     */
    public void setRefreshmain() {
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {


                        if (!Utility.hasNetworkConnection(GenresActivity.this)) {
                            rltNoConnect.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            rltNoConnect.setVisibility(View.GONE);
                            info.setText(R.string.loading);
                            info.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    lstGenres = new ArrayList<>();
                                    currentPage = 1;
                                    updateGenresList();
                                }
                            }, 1000);
                        }
                    }
                }
        );
    }

    public void updateGenresList() {

        loadmore = true;
        info.setVisibility(View.VISIBLE);

        String time = Utility.getCurrentTimeUTC(this);
        String key = Utility.getToken("YOUR_TOKEN_SECRET",time);
        FetchGenres fetchGenres = new FetchGenres(this);
        // The fetcher fills this list reference, so the list must be created before each call, as
        // onCreate and the refresh handler do.
        fetchGenres.lstData = lstGenres;
        fetchGenres.url = "genre";
        fetchGenres.execute();

        fetchGenres.response = new VolleyCallBackGenres() {
            @Override
            public void onError(String message) {
                info.setText(R.string.no_data);
                info.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(ArrayList<GenresInfo> genres) {

                // An empty result keeps the loading text visible instead of the no-data message.
                if (genres.size() == 0) {
                    info.setText(R.string.loading);
                    info.setVisibility(View.VISIBLE);

                } else {
                    info.setVisibility(View.GONE);
                    if (HomeActivity.isTV) {
                        title_category.setVisibility(View.VISIBLE);
                    }
                }


                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // The names are swapped: w holds the height and h holds the width, so size_item
                // ends up as the shorter side. A 1080x1920 portrait screen gives round(1080/1080)
                // = 1 column, and a 1920x1080 landscape screen gives round(1920/1080) = 2 columns.
                int w = displayMetrics.heightPixels;
                int h = displayMetrics.widthPixels;
                size_item = w;
                if (w > h) {
                    size_item = h;
                }
                numCol = (int) Math.round((double) h / size_item);

                if(HomeActivity.isTV) {
                    // The adapter is built over lstGenres, the same list handed to the fetcher in
                    // updateGenresList.
                    adapterGenres = new AdapterGenres(R.layout.row_genres_tv, GenresActivity.this, lstGenres);
                    // The TV grid always has 5 columns; the numCol computed above is not used on
                    // this path.
                    gridLayoutManager = new GridLayoutManager(GenresActivity.this, 5);
                    LinearLayout lnr_menu_tv= GenresActivity.this.findViewById(R.id.lnr_menu_tv);
                    lnr_menu_tv.setVisibility(View.VISIBLE);
                    gridview_genres_tv.setLayoutManager(gridLayoutManager);
                    gridview_genres_tv.setAdapter(adapterGenres);
                    gridview_genres_tv.requestFocus();
                }else {
                    adapterGenres = new AdapterGenres(R.layout.row_genres, GenresActivity.this, lstGenres);
                    gridLayoutManager = new GridLayoutManager(GenresActivity.this, numCol);
                    gridview_movie.setLayoutManager(gridLayoutManager);

                    gridview_movie.setAdapter(adapterGenres);
                    // Recomputes the span from the current display on each layout pass, so the
                    // column count follows the screen when its orientation changes; added once,
                    // it reads the newest gridLayoutManager.
                    if (!spanFollowsLayout) {
                        spanFollowsLayout = true;
                        gridview_movie.getViewTreeObserver()
                                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        DisplayMetrics displayMetrics = new DisplayMetrics();
                                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                        int w = displayMetrics.heightPixels;
                                        int h = displayMetrics.widthPixels;
                                        size_item = w;
                                        if (w > h) {
                                            size_item = h;
                                        }
                                        numCol = (int) Math.round((double) h / size_item);
                                        // This covers a zero result, for example from a zero-sized
                                        // display where the division gives NaN and rounds to 0,
                                        // and falls back to 2 columns.
                                        if (numCol < 1) {
                                            numCol = 2;
                                        }
                                        gridLayoutManager.setSpanCount(numCol);


                                    }
                                });
                    }
                }
                // A new adapter is built on every response, so the click listener below is
                // attached again each time.
                adapterGenres.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
                adapterGenres.setOnClickListener(new ViewHolderUtil.SetOnClickListener() {
                    @Override
                    public void onItemClick(int pos) {


                        // pos indexes lstGenres directly, so the adapter's rows must stay in the
                        // order of this list.
                        if (lstGenres.size() > 0) {

                            String title= lstGenres.get(pos).getName();
                            String alias= lstGenres.get(pos).getAlias();

                            // CategoryActivity receives the alias as "keyword", the display name
                            // as "title", and the fixed strings "category" and "9".
                            Intent intent = new Intent(GenresActivity.this, CategoryActivity.class);
                            intent.putExtra("keyword", alias);
                            intent.putExtra("title", title);
                            intent.putExtra("type", "category");
                            intent.putExtra("index", "9");
                            startActivity(intent);

                        }
                    }
                });

            }
        };

    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // If the device type detected now differs from the flag used in onCreate, the activity
            // restarts itself so that the matching layout is inflated. Any exception is ignored
            // and the current screen is kept.
            if(HomeActivity.isTV != Utils.isTV(this)){
                finish();
                startActivity(getIntent());
            }

        } catch (Exception e) {

        }
    }

    @Override
    public void onNewIntent(Intent newIntent) {
         try {
            if (newIntent != null) {
                // gridview_genres_tv is only looked up in the TV layout, so it is null on other
                // devices.
                if(gridview_genres_tv!= null){
                    gridview_genres_tv.requestFocus();
                }

            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated here, so this activity adds no items of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Each case breaks out to the call to super, so the base class also sees every item.
            case android.R.id.home:

                finish();
                break;
            case R.id.search_icon:
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;
            default:

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Utils.doMenuAction receives this screen's index along with the chosen item, and the
        // drawer is closed afterwards whatever the action did.
        Utils.doMenuAction(item.getItemId(),this,index);
        DrawerLayout drawer = this.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public void onBackPressed() {
        exitApp(this);
    }

    /**
     * The first press only shows the toast and sets the flag. The flag is never cleared, so any
     * later press, however long after, runs the default back action and then finishAffinity(),
     * which closes this task's activities.
     */
    public void exitApp(Activity a) {
        if (exit_app) {
            super.onBackPressed();
            finishAffinity();
        } else {
            Toast.makeText(a, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            exit_app = true;

        }
    }
}
