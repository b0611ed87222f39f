/*
 * Lists saved download rows from the content provider in a RecyclerView and lets the user play a
 * finished entry, remove one, or fetch a link for it again. Phone and TV get different layouts,
 * orientations and menus, chosen by HomeActivity.isTV. Tapping or long-pressing a row copies its
 * columns into shared fields (sourceStr, file_path, download_id, title_video_download), and the
 * later steps read those fields. Fetching again walks the webViewList array in sourceStr's JSON:
 * getStreamingContinute picks the next link, parseWebview loads it in a hidden WebView and reads a
 * video address from the page by script, and download hands that address to DownloadManager and
 * updates the row. Each failure calls getStreamingContinute again, until the list runs out and
 * showError shows a toast.
 */
package com.elvanex.movie.View.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdkUtils;
import com.elvanex.movie.Adapter.DownloadListAdapter;
import com.elvanex.movie.Common.Constants;
import com.elvanex.movie.FetchData.Database.MovieContract;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utility;
import com.elvanex.movie.Utils.Utils;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own loader callback for the download list and as the listener for the phone
 * navigation drawer.
 */
public class DownloadActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        NavigationView.OnNavigationItemSelectedListener{

    private RecyclerView recyclerViewDownloads;
    private TextView nodata_text;
    /**
     * Loader id, checked in both onCreateLoader and onLoadFinished; any other id returns null or
     * throws.
     */
    private static final int DOWNLOAD_LOADER = 0;
    private View rootView;
    public Activity mCurrentActivity;
    private boolean mTwoPane = false;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    private long enqueue = 0;
    private DownloadManager dm;
    public WebView browser;
    /**
     * JSON taken from column 10 of the tapped row; getStreamingContinute needs it to hold
     * data.webViewList as an array of link strings.
     */
    public String sourceStr="";
    private AdView  mAdView;
    /**
     * Holds a placeholder until a row is tapped or long-pressed and column 1 is copied in;
     * download and the null-path case of deleteFile use it as the id_download match.
     */
    public String download_id="download_id";
    /**
     * Set true by the first back press in exitApp and not cleared anywhere in this class, so every
     * later back press exits.
     */
    private boolean exit_app =false;
    /**
     * Path from column 3 of the tapped or long-pressed row, used by deleteFile, deleteDownloadList
     * and the player intent.
     */
    public String file_path="file_path";
    NavigationView navigationView;
    /**
     * The position in webViewList of the link being tried; each tapped row starts again from the
     * first link.
     */
    private int positionWeb = -1;
    Toolbar toolbar;
    TextView toolbar_title;
    /**
     * Index of this screen's drawer item, 3 by default; on TV it is replaced by the launching
     * intent's "index" extra.
     */
    int index=3;
    RelativeLayout relative_layout;
    FrameLayout frame_main;
    RecyclerView recycleMenuProl;
    private AppLovinAdView adViewLovin;
    /**
     * Default ad network, replaced by the stored "typeAds" preference in loadads.
     */
    String typeAds="applovin";
    private int loadad = 0;
    /**
     * Title from column 2 of the tapped row; download builds the file name from it, and
     * startVideoPlayer splits it on ":::".
     */
    public String title_video_download = "LOCAL";
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The two branches set up different layouts, and rootView and nodata_text are assigned in
        // both because everything after this if/else relies on them.
        if (!HomeActivity.isTV) {
            setContentView(R.layout.download);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Utils.setNavigation returns the drawer's NavigationView, and item `index` is marked
            // checked so the drawer shows this screen as the current one.
            navigationView = Utils.setNavigation(this,"Download");
            navigationView.setNavigationItemSelectedListener(this);
            navigationView.getMenu().getItem(index).setChecked(true);
            toolbar_title=findViewById(R.id.toolbar_title) ;

            rootView = findViewById(android.R.id.content);
            nodata_text=rootView.findViewById(R.id.empty_download);
            nodata_text.setVisibility(View.VISIBLE);

            TypedValue tv = new TypedValue();
            int actionBarHeight=0;
            if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }
            toolbar_title.setPadding( (int)Utils.pxFromDp(this,0) ,0,0,0);
        }else{
            setContentView(R.layout.download_tv);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                recycleMenuProl=findViewById(R.id.recycleMenuProl);


                frame_main=findViewById(R.id.frame_main);
                Utils.setBackGroundTV(this,frame_main);

                // The TV branch requires the launching intent to carry "index" as a decimal
                // string; parseInt throws if it does not.
                index=Integer.parseInt(getIntent().getExtras().getString("index"));
                Utils.setUpMenuForTV(this,recycleMenuProl,index);
                LinearLayout lnr_menu_tv=findViewById(R.id.lnr_menu_tv);
                lnr_menu_tv.setVisibility(View.VISIBLE);
                rootView = findViewById(android.R.id.content);
                nodata_text=rootView.findViewById(R.id.empty_download);
                nodata_text.setVisibility(View.GONE);

                relative_layout=findViewById(R.id.relative_layout);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)relative_layout.getLayoutParams();
                // Each side gets a margin of 5% of the screen size stored in HomeActivity, passed
                // through Utils.dpFromPx. For example, a width of 1920 gives 96 before conversion
                // for the left and right margins.
                params.setMargins((int)Utils.dpFromPx(this,HomeActivity.width*5/100),(int)Utils.dpFromPx(this,HomeActivity.height*5/100),(int)Utils.dpFromPx(this,HomeActivity.width*5/100),(int)Utils.dpFromPx(this,HomeActivity.height*5/100));
                relative_layout.setLayoutParams(params);

        }
        // Ads load here, before the download list, and loadads does nothing without a network
        // connection.
        loadads();
        mCurrentActivity=this;

        mCallbacks = this;
        // Starts or reconnects to loader 0; the rows arrive in onLoadFinished below.
        getSupportLoaderManager().initLoader(DOWNLOAD_LOADER, null, this);

        // Both layouts must contain browser_download, because parseWebview drives this WebView for
        // every fetch.
        browser = rootView.findViewById(R.id.browser_download);
        browser.setWebChromeClient(new WebChromeClient());
        browser.setWebViewClient(new WebViewClient());
        browser.clearCache(true);
        browser.clearHistory();
        // JavaScript must be on, because parseWebview reads the stream address by running scripts
        // in the loaded page.
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        browser.getSettings().setDomStorageEnabled(true);
        browser.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    }

    public void loadads(){if(Utility.hasNetworkConnection(this)==true) {
        // The ad network choice is read from the "myPrefs" file; the value "admob" picks AdMob and
        // any other value picks AppLovin.
        SharedPreferences sharedPreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        typeAds = sharedPreferences.getString("typeAds", typeAds);
        if(typeAds.equals("admob")){
            Utils.loadadmob(this,mAdView);
        }else{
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
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case DOWNLOAD_LOADER:
                return new CursorLoader(this,
                        MovieContract.Download.CONTENT_URI,
                        Constants.DOWNLOAD_COLUMNS,
                        null,
                        null,
                        "_id DESC"
                );
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() != DOWNLOAD_LOADER)
            throw new UnsupportedOperationException("Unknown Loader");
        else {
            if (!data.moveToFirst()) {
                // On TV the empty text was hidden in onCreate, so here it is made fully opaque and
                // its background transparent before it is shown.
                if(HomeActivity.isTV) {

                    nodata_text.setAlpha(1);
                    nodata_text.setBackgroundColor(getResources().getColor(R.color.transparent));

                }
                nodata_text.setText("NO DATA");
                nodata_text.setVisibility(View.VISIBLE);
                // The RecyclerView is looked up only once rows have arrived, so it may still be
                // null here.
                if (recyclerViewDownloads != null)
                    recyclerViewDownloads.setVisibility(View.GONE);

            } else {
                nodata_text.setVisibility(View.GONE);
                int numberOfColumns = 1;
                GridLayoutManager manager = new GridLayoutManager(this, numberOfColumns);
                // The adapter gets its own query with the same projection and order rather than
                // the loader's cursor, so its positions match the list the user sees.
                DownloadListAdapter downloadListAdapter = new DownloadListAdapter(mCurrentActivity.getContentResolver().query(
                        MovieContract.Download.CONTENT_URI,
                        Constants.DOWNLOAD_COLUMNS,
                        null,
                        null,
                        "_id DESC"
                ),
                        mCurrentActivity);
                recyclerViewDownloads = rootView.findViewById(R.id.recyclerview_dowload_list);
                recyclerViewDownloads.setAdapter(downloadListAdapter);
                recyclerViewDownloads.setLayoutManager(manager);
                downloadListAdapter.setOnClickListener(new DownloadListAdapter.SetOnClickListener() {
                    @Override
                    public void onItemClick(int position, int status) {

                        Cursor cursor = downloadListAdapter.getCursor();
                        cursor.moveToPosition(position);
                        // Column numbers follow DOWNLOAD_COLUMNS: 10 source JSON, 3 file path, 6
                        // cover, 1 download id, 2 title, 11 IMDb id, 7 alias and 9 movie id.
                        sourceStr=cursor.getString(10);
                        file_path=cursor.getString(3);
                        String cover =cursor.getString(6);
                        download_id=cursor.getString(1);
                        title_video_download=cursor.getString(2);
                        String imdbid=cursor.getString(11);
                        String movieAlias=cursor.getString(7);
                        String movie_id=cursor.getString(9);

                        // Status 1 shows a toast and fetches the link anew from the row's source,
                        // and status 2 asks before removing the entry. Any other status opens the
                        // local file in the player.
                        if(status == 1){
                            Toast.makeText(mCurrentActivity, "Please try again late.This movie is updating ..", Toast.LENGTH_SHORT).show();
                            // Resetting to -1 means the increment in getStreamingContinute lands
                            // on entry 0. For example, a row tapped after an earlier fetch reached
                            // entry 2 still starts at the first link.
                            positionWeb = -1;
                            getStreamingContinute(2);
                        }else if(status ==2){
                            new MaterialDialog.Builder(mCurrentActivity)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                            // file_path is the tapped row's column 3; if it is
                                            // null, deleteFile removes the row by download_id
                                            // instead.
                                            deleteFile(file_path);
                                        }
                                    })
                                    .title("Confirm")
                                    .content("Remove from list?")
                                    .positiveText("YES")
                                    .negativeText("NO")
                                    .show();
                        }else{
                        startVideoPlayer(mCurrentActivity,file_path,title_video_download,movie_id,imdbid,movieAlias,cover);
                        }
                    }
                });
                recyclerViewDownloads.requestFocus();
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Each call increments loadad, creates a new banner view and adds it to layout_ad_detail,
     * hiding the AdMob view if one exists.
     */
    public void loadapplovin(){
        loadad++;
        adViewLovin = new AppLovinAdView(AppLovinAdSize.BANNER, mCurrentActivity);
        ViewGroup mainAd = findViewById(R.id.layout_ad_detail);
        if(mAdView!=null)
            mAdView.setVisibility(View.GONE);
        mainAd.addView(adViewLovin);
        // Fills the parent's width, and the height is the banner size's dp height converted to
        // pixels for this screen.
        adViewLovin.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                AppLovinSdkUtils.dpToPx(getApplicationContext(), AppLovinAdSize.BANNER.getHeight()))
        );
        adViewLovin.loadNextAd();
        adViewLovin.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {


            }

            @Override
            public void failedToReceiveAd(int i) {

            }
        });

        adViewLovin.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
            }

            @Override
            public void adHidden(AppLovinAd ad) {
            }

        });

    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int id = item.getItemId();
        DownloadListAdapter adapter = (DownloadListAdapter) recyclerViewDownloads.getAdapter();
        if (adapter != null && adapter.getCursor().moveToPosition(adapter.menuPosition)) {
            file_path = adapter.getCursor().getString(3);
            download_id = adapter.getCursor().getString(1);
        }

        switch (item.getItemId()) {

            // Item 1001 is consumed without doing anything.
            case 1001:
            return true;
            // Both 1002 and 1003 act on the row the menu was opened for.
            case 1002:deleteDownloadList(file_path);
            return true;
            // Unlike 1002, which removes only the list row, 1003 also deletes the file on disk.
            case 1003:deleteFile(file_path);
            return true;

            default:
                return false;
        }}

    /**
     * Removes every row whose file_path equals the given path, and returns true whatever number of
     * rows were deleted.
     */
    public boolean deleteDownloadList(String path){
        mCurrentActivity.getContentResolver().delete(MovieContract.Download.buildDownloadUri(),
                "file_path = ? ",
                new String[]{path});

        return true;
    }

    @Override
    public boolean deleteFile(String path){




        if(path==null){
            mCurrentActivity.getContentResolver().delete(MovieContract.Download.buildDownloadUri(),
                    "id_download = ? ",
                    new String[]{download_id});

            return true;
        }
        deleteDownloadList(path);
        File file = new File(Uri.parse(path).getPath());

        boolean deleted = file.delete();
        if(file.exists()){
            try {
                // The canonical path resolves links and relative parts, in case the file is
                // reachable only under that name.
                file.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(file.exists()){
                // The application context's deleteFile removes a file of that name from
                // app-private storage, and it does not come back into this override.
                getApplicationContext().deleteFile(file.getName());
            }
        }
        return deleted;
    }

    /**
     * Builds a player intent for a local file. "streaming" and "streaming_cast" both carry the
     * same path, and "local" is passed as the string "true".
     */
    public void startVideoPlayer(Activity activity, String streaming, String name,
                                 String movieid, String imdbid, String movieAlias, String thumnail) {
        Intent intent=new Intent(activity, VideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        // A name containing ":::" is an episode, split into the video title (before) and the
        // show's name (after). For example, "Ep 1:::Show" gives VIDEO_TITLE "Ep 1" and movie_name
        // "Show", with isMovie false; a plain name is a film, with isMovie true.
        if(name.contains(":::")){
            // Only the first two pieces are used, so the name must have text after its first ":::"
            // for listname[1] to exist.
            String []listname = name.split(":::");
            bundle.putString(VideoPlayerActivity.VIDEO_TITLE, listname[0]);
            bundle.putString("movie_name", listname[1]);
            bundle.putBoolean("isMovie",false);
        }else{
            bundle.putString("movie_name", name);
            bundle.putBoolean("isMovie",true);
        }
        bundle.putString("streaming",streaming);
        bundle.putString("streaming_cast",streaming);
        bundle.putString("movie_id", movieid);
        bundle.putString("local","true");
        bundle.putString("imdbid",imdbid);
        bundle.putString("cover",thumnail);
        bundle.putString("movieAlias",movieAlias);
        intent.putExtras(bundle);

        startActivity(intent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes this screen and the search icon opens SearchActivity; in both cases the call
        // still falls through to the superclass.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }else if(id==R.id.search_icon){
            startActivity(new Intent(DownloadActivity.this,SearchActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Utils.doMenuAction gets the current screen's index along with the chosen item; the
        // drawer is then closed, and returning true marks the item as selected.
        Utils.doMenuAction(item.getItemId(),this,index);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Only step 2 does anything. Each call moves one entry along webViewList and loads it; past
     * the end, or when sourceStr lacks data.webViewList, the user sees showError. For example,
     * with three links, the call after the third failure makes positionWeb 3, which is not below
     * 3, so the error is shown.
     */
    public void getStreamingContinute(int step){
        try {
            if (step == 2) {
                JSONObject streaming = new JSONObject(sourceStr);
                JSONArray jsonArray = streaming.getJSONObject("data").getJSONArray("webViewList");
                String iframe = "";
                positionWeb++;
                if (positionWeb< jsonArray.length()) {
                    if(positionWeb==-1) positionWeb = 0;
                    iframe = jsonArray.getString(positionWeb);


                    parseWebview(iframe);
                } else {
                    showError();

                }
            }
        } catch (JSONException e) {
            showError();

            e.printStackTrace();
        }
    }


    /**
     * The link text picks one of four ways to read a stream address. Each way installs a new
     * WebViewClient that replaces the previous one, then loads the link, so only the latest link's
     * onPageFinished logic is active.
     */
    public void parseWebview(String url_link){
        if(url_link.contains("openload.co")){
            // A fixed mobile user-agent string is set before the page loads.
            browser.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.1.2; HTC One X Build/JRO03C) AppleWebKit/537.31 (KHTML, like Gecko) Mobile Safari/537.31");

            // evaluateJavascript only exists from API 19, so older versions push the page HTML
            // through the HTMLOUT JavaScript interface instead; below API 17 a page could reach
            // every method of that object, so it is given none there.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                browser.addJavascriptInterface(new DownloadActivity.MyJavaScriptInterface(), "HTMLOUT");
            }

            browser.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, final String url) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                        // evaluateJavascript returns its result JSON-encoded, so a string comes
                        // back inside double quotes and a missing element gives "null".
                        browser.evaluateJavascript("(function() { return (document.getElementById('streamurl').innerHTML); })();", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                // The substring removes the surrounding quotes. For example, a
                                // result "\"abcdefghij\"" of 12 characters becomes abcdefghij,
                                // which is appended to the stream path.
                                if(s!=null&&!s.contains("null")&&s.length()>10) {
                                    s = s.substring(1, s.length() - 1);
                                    String new_link = "https://openload.co/stream/" + s;

                                    try {
                                        // Opening the connection runs on a new thread because
                                        // Android forbids network access on the main thread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                InputStream is = null;
                                                try {
                                                    URLConnection con = new URL(new_link).openConnection();
                                                    System.out.println("orignal url: " + con.getURL());
                                                    con.connect();
                                                    System.out.println("connected url: " + con.getURL());
                                                    is = con.getInputStream();
                                                    System.out.println("redirected url: " + con.getURL());
                                                    // Read after getInputStream, getURL gives the
                                                    // address reached after redirects, and that is the
                                                    // one handed to download.
                                                    String finalurl = String.valueOf(con.getURL());
                                                    download(finalurl);
                                                    is.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    // This runs on the background thread, so the next
                                                    // entry is tried by way of the UI thread.
                                                    nextSourceOnUiThread();
                                                }
                                            }
                                        }).start();
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }
                                }else{
                                    // A result that is missing or too short moves on to the next
                                    // webViewList entry.
                                    getStreamingContinute( 2);
                                }
                            }
                        });
                    }else{
                        browser.loadUrl("javascript:window.HTMLOUT.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    }
                }
            });
            browser.loadUrl(url_link);
        }else if(url_link.contains("oload.tv")){
            browser.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.1.2; HTC One X Build/JRO03C) AppleWebKit/537.31 (KHTML, like Gecko) Mobile Safari/537.31");

            browser.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, final String url) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                        browser.evaluateJavascript("(function() { return (document.getElementById('streamurl').innerHTML); })();", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                // This branch has no "null" test, but a missing element yields
                                // "null", which is 4 characters and fails the length test anyway.
                                if(s!=null&&s.length()>10) {
                                    s = s.substring(1, s.length() - 1);
                                    String new_link = "https://oload.tv/stream/" + s;

                                    try {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                InputStream is = null;
                                                try {
                                                    URLConnection con = new URL(new_link).openConnection();
                                                    System.out.println("orignal url: " + con.getURL());
                                                    con.connect();
                                                    System.out.println("connected url: " + con.getURL());
                                                    is = con.getInputStream();
                                                    System.out.println("redirected url: " + con.getURL());
                                                    String finalurl = String.valueOf(con.getURL());
                                                    download(finalurl);
                                                    is.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    nextSourceOnUiThread();
                                                }
                                            }
                                        }).start();
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }
                                }else{
                                    getStreamingContinute(2);

                                }
                            }
                        });
                    }else{
                        browser.loadUrl("javascript:window.HTMLOUT.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    }
                }
            });
            browser.loadUrl(url_link);

        }else if(url_link.contains("rapid")){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                browser.addJavascriptInterface(new DownloadActivity.MyJavaScriptInterface(), "HTMLOUT");
            }

            browser.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, final String url) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                        // The third way reads the whole page HTML and searches it for a file
                        // entry, rather than reading one element.
                        browser.evaluateJavascript("(function() { return (document.getElementsByTagName('html')[0].innerHTML); })();", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                                if(s!=null&&!s.contains("null")){

                                    String x = "";
                                    // The HTML arrives JSON-escaped, so \"file\":\"//h/v.mp4\",
                                    // becomes __file__:__//h/v.mp4__,__ once quotes and
                                    // backslashes turn into underscores; the pattern captures up
                                    // to the first __,__ after it.
                                    Pattern p = Pattern.compile("file__:__(.*?)__,__");
                                    s=s.replace('"', '_').replace('\\', '_');

                                    Matcher m = p.matcher(s);
                                    // Every match is scanned, and the last one containing "mp4"
                                    // wins. If none match, the next source is tried.
                                    while (m.find()) {
                                        if(m.group(1).contains("mp4")){
                                            x=m.group(1);
                                        }
                                    }
                                    if(x.isEmpty()){
                                        getStreamingContinute(2);
                                        return;
                                    }
                                    // This strips the pairs that stood for a page's escaping
                                    // backslash (https:\/\/h arrives as https:\\/\\/h and became
                                    // https:__/__/h); a link's own underscores stay.
                                    if(x.contains("_")){
                                        x=x.replace("__", "");
                                    }
                                    if(!x.contains("http")){
                                        x="http:"+x;
                                    }
                                    // This callback runs on the UI thread, so download is called
                                    // directly here.
                                    download(x);
                                }else{
                                    getStreamingContinute(2);

                                }
                            }
                        });
                    }else{
                        browser.loadUrl("javascript:window.HTMLOUT.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    }
                }
            });
            browser.loadUrl(url_link);
        }else {
            // Links containing ".is" are not loaded; the next entry is tried at once.
            if(url_link.contains(".is")){
                getStreamingContinute(2);
            }else {

                // This branch uses a different fixed user-agent string from the other three.
                browser.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.1.1; ru-ru; GU110A Build/JRO03H) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Safari/534.30");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    browser.addJavascriptInterface(new DownloadActivity.MyJavaScriptInterface(), "HTMLOUT");
                }
                browser.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Both overloads feed one helper; the WebResourceRequest variant is the
                        // one used from API 24.
                        return shouldOverrideUrlLoading(url);
                    }

                    @TargetApi(Build.VERSION_CODES.N)
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        return shouldOverrideUrlLoading(request.getUrl().toString());
                    }

                    // Returning true stops the WebView from following a navigation itself. Only a
                    // different address that contains "is" is loaded again by hand, and every
                    // other navigation is dropped.
                    private boolean shouldOverrideUrlLoading(String url_get) {
                        if (!url_get.equals(url_link)) {
                            if (url_get.contains("is")) {
                                browser.loadUrl(url_get);
                            }
                        }
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, final String url_get) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // By default the script reads the src of the page's first video
                            // element; for addresses containing "viki" it reads the second source
                            // child of that element.
                            String script = "(function() { return (document.getElementsByTagName('video')[0].getAttribute('src')); })();";
                            if (url_get.contains("viki")) {
                                script = "(function() { return (document.getElementsByTagName('video')[0].getElementsByTagName('Source')[1].getAttribute('src')); })();";
                            }
                            browser.evaluateJavascript(script, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                    Log.d("LogName", s);

                                    // A quoted result longer than 10 characters is taken as an
                                    // address. A shorter one, including "null", starts the
                                    // 3-second polling in getHtml.
                                    if (s.length() > 10) {
                                        s = s.substring(1, s.length() - 1);
                                        if (!s.contains("http")) {
                                            // An address with no scheme gets "https:" here, where
                                            // the third branch uses "http:".
                                            s = "https:" + s;
                                        }
                                        download(s);
                                    } else {
                                        getHtml(url_get);
                                    }
                                }
                            });
                        } else {
                            browser.loadUrl("javascript:window.HTMLOUT.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                        }
                    }
                });

                browser.loadUrl(url_link);
            }
        }

    }

    int time = 0;
    /**
     * The file is saved as title_video_download + ".mp4" in the public Downloads directory. The
     * row whose id_download matches download_id gets status "0" and that path. On an exception
     * the next webViewList entry is tried.
     */
    public void download(final String  url){

        try {
            DownloadManager.Request request;
            request = new DownloadManager.Request(Uri.parse(url));
            // For example, title "Film" gives Film.mp4 in the public Downloads directory.
            String filename=title_video_download+".mp4";
            // Builds the same path that setDestinationInExternalPublicDir writes to, so it can be
            // stored in the row's file_path.
            String destination = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS+"/"+filename;
            request.setDescription("");
            request.setTitle(title_video_download+".mp4");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue queues the transfer and returns its id at once; the download itself
            // continues in the system download service.
            Uri mUri = manager.getUriForDownloadedFile(manager.enqueue(request));
            File file = new File(destination);

            String file_patch=file.getPath();
            ContentValues contentValues = new ContentValues();
            // Status "0" falls through to the player branch of the row click handler, so the row
            // plays its local file once the provider reports the change.
            contentValues.put("status", "0");
            contentValues.put("file_path", file_patch);
            mCurrentActivity.getContentResolver().update(
                    MovieContract.Download.buildDownloadUri(),
                    contentValues,
                    "id_download = ? ",
                    new String[]{download_id}
            );
        }catch (Exception e){
            Log.d("Bobby Error :", e.getMessage());
            // download can be called from a background thread, so on failure the next entry is
            // tried by way of the UI thread.
            nextSourceOnUiThread();
        }

    }

    /** Tries the next webViewList entry, from whichever thread a failure was met on. */
    void nextSourceOnUiThread(){
        // getStreamingContinute drives the WebView, whose methods must be called on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getStreamingContinute(2);
            }
        });
    }


    public void showError(){
        // The message matches the toast shown when a row with status 1 is tapped.
        Toast.makeText(mCurrentActivity,"Please try again late.This movie is updating ..",Toast.LENGTH_SHORT).show();

    }

    /**
     * The first back press only shows a hint. The second calls the superclass's onBackPressed,
     * bypassing this class's override, then finishAffinity closes this activity and the ones below
     * it in the task.
     */
    public void exitApp(Activity activity){
        if(exit_app){
            super.onBackPressed();
            finishAffinity();
        }else{
            Toast.makeText(activity,"Press Back again to Exit.",Toast.LENGTH_SHORT).show();
            exit_app=true;
        }
    }

    /**
     * This re-reads the video src every 3000 ms until something usable appears. Each result
     * increments time, and after more than 6 reads (about 21 seconds) it gives up and moves to the
     * next webViewList entry, whose reads count from zero. Here a result longer than 4 characters
     * is enough.
     */
    public void getHtml(final String urlget){

        // The Handler posts to the looper of the calling thread; the callers here are
        // evaluateJavascript callbacks, which run on the UI thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            // Retry reading the video source after 3 seconds
            @Override
            public void run()
            {
                String script = "(function() { return (document.getElementsByTagName('video')[0].getAttribute('src')); })();";
                if(urlget.contains("viki")){
                    script= "(function() { return (document.getElementsByTagName('video')[0].getElementsByTagName('Source')[1].getAttribute('src')); })();";
                }
                browser.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log.d("LogName",s);
                        // time is one field shared by every polling chain, and a success sets it
                        // to -1.
                        time++;
                        if(time==-1){
                        }else {
                            // On the seventh read without an address, the counter resets and the
                            // next webViewList entry is tried.
                            if (time > 6) {
                                time = 0;
                                getStreamingContinute(2);
                            } else {
                                if (s.length() > 4) {
                                    time = -1;
                                    s = s.substring(1, s.length() - 1);
                                    if (!s.contains("http")) {
                                        s = "https:" + s;
                                    }
                                    download(s);
                                } else {
                                    getHtml(urlget);
                                }

                            }
                        }
                    }
                });
            }
        }, 3000);
    }


    @Override
    public void onBackPressed() {
        exitApp(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // If HomeActivity's TV flag no longer matches the device's current mode, this screen
            // restarts with the same intent so onCreate picks the other layout.
            if(HomeActivity.isTV!=Utils.isTV(mCurrentActivity)){
                this.finish();
                startActivity(this.getIntent());
            }
            // On phones the drawer item is checked again, because another screen may have changed
            // it.
            if(!Utils.isTV(mCurrentActivity))
                navigationView.getMenu().getItem(index).setChecked(true);
        }catch (Exception e){

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so this screen adds no option items of its own.
        return true;
    }

    /**
     * Registered as HTMLOUT in parseWebview, and only on API 17 and 18.
     */
    class MyJavaScriptInterface {
        public void processHTML(String html) {
        }
    }
}
