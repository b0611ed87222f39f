/*
 * Static helpers that the screens share: the backend address, the phone-or-TV choice kept in
 * "myPrefs" and mirrored in HomeActivity.isTV, the navigation drawer, the TV menu list, card
 * sizes, banner placement and Trakt request headers. The drawer and the TV menu both lead to
 * doMenuAction, which maps a menu id through MENU_IDS to a screen index and starts that screen
 * unless it is the current one. Card sizes read HomeActivity.isTV, so a new choice applies to
 * screens laid out after setLayoutTV runs.
 */
package com.elvanex.movie.Utils;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAdSize;
import com.elvanex.movie.Adapter.SettingsAdapter;
import com.elvanex.movie.Data.MenuProfile;
import com.elvanex.movie.R;
import com.elvanex.movie.View.Activity.DownloadActivity;
import com.elvanex.movie.View.Activity.GenresActivity;
import com.elvanex.movie.View.Activity.HistoryActivity;
import com.elvanex.movie.View.Activity.HomeActivity;
import com.elvanex.movie.View.Activity.SearchActivity;
import com.elvanex.movie.View.Activity.SettingActivity;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Utils {
    /** The app's Trakt client, and the Trakt API's address (the start command and the tests set trakt.url). */
    public static String clientIdTrakt = System.getProperty("trakt.client_id", "");
    public static String clientSecretTrakt = System.getProperty("trakt.client_secret", "");
    public static String traktUrl = System.getProperty("trakt.url", "https://api.trakt.tv/");
    /**
     * Sent as the trakt-api-version header by HeaderTrakt.
     */
    public static String trakt_version = "2";

    /** The menu entries in the order of the screens' indexes. */
    private static final int[] MENU_IDS = {R.id.nav_home, R.id.nav_search, R.id.nav_genres, R.id.nav_download,
            R.id.nav_bookmark, R.id.nav_history, R.id.nav_settings};
    /**
     * Parallel to MENU_IDS: setUpMenuForTV maps row i to MENU_IDS[i], so both arrays must keep the
     * same length and order.
     */
    private static final String[] MENU_NAMES = {"Home", "Search", "Genres", "Download", "Bookmark", "History",
            "Settings"};

    /**
     * Decrypts R.string.toou, using the base64 SHA-1 of the signing certificate as the key or a
     * fixed key when getHashKey finds none. The result is the base address that the fetches extend
     * with a version path.
     */
    public static String getUrlDecrypt(Context context) {
        String key = Utility.getHashKey(context);
        return Utility.decrypt(key == null ? "bobbymovie" : key, "99bmxG8P7erandom",
                context.getString(R.string.toou).trim());
    }

    /** The chosen layout (1 phone, 2 TV); before any choice, whether the device is a television. */
    public static boolean isTV(Context context) {
        int layout = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getInt("layoutType", 0);
        // 0 means no choice yet; layoutType 1 gives false and 2 gives true without looking at the
        // device.
        if (layout != 0) return layout == 2;
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static void setLayoutTV(Activity activity, int layoutType) {
        // commit writes synchronously, so the choice is on disk before the static flag changes.
        activity.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putInt("layoutType", layoutType).commit();
        // Updates the in-memory flag as well, since the Application sets it only at start.
        HomeActivity.isTV = layoutType == 2;
    }

    /**
     * Needs an AppCompatActivity whose layout has toolbar, toolbar_title, drawer_layout and
     * nav_view; the action bar's own title is hidden so that only toolbar_title shows the given
     * text.
     */
    public static NavigationView setNavigation(Activity activity, String title) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        appCompatActivity.setSupportActionBar(toolbar);
        appCompatActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbar_title = activity.findViewById(R.id.toolbar_title);
        toolbar_title.setText(title);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        return activity.findViewById(R.id.nav_view);
    }

    /** Opens the screen of the chosen menu entry, unless it is the current one (index). */
    public static void doMenuAction(int itemId, Activity activity, int index) {
        int target = -1;
        for (int i = 0; i < MENU_IDS.length; i++) if (MENU_IDS[i] == itemId) target = i;
        // An id not in MENU_IDS leaves target at -1 and does nothing. e.g. nav_download from the
        // Download screen (index 3) does nothing, while from Home (index 0) it opens
        // DownloadActivity.
        if (target < 0 || target == index) return;
        Intent intent;
        switch (target) {
            case 0:
                intent = new Intent(activity, HomeActivity.class);
                // CLEAR_TOP returns to an existing HomeActivity and finishes the screens above it,
                // instead of stacking a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case 1:
                intent = new Intent(activity, SearchActivity.class);
                break;
            case 2:
                intent = new Intent(activity, GenresActivity.class);
                break;
            case 3:
                intent = new Intent(activity, DownloadActivity.class);
                intent.putExtra("index", "3");
                break;
            case 4:
            case 5:
                intent = new Intent(activity, HistoryActivity.class);
                // Bookmark and History share HistoryActivity and are told apart only by the title
                // extra.
                intent.putExtra("title", target == 4 ? "Bookmark" : "History");
                break;
            default:
                intent = new Intent(activity, SettingActivity.class);
                break;
        }
        activity.startActivity(intent);
    }

    /** The TV menu: the same entries as the drawer, as a list, the current one marked. */
    public static void setUpMenuForTV(final Activity activity, RecyclerView recyclerView, final int index) {
        ArrayList<MenuProfile> menu = new ArrayList<>();
        // Icon 0 makes SettingsAdapter leave the row layout's icon unchanged; the id is the index
        // as text.
        for (int i = 0; i < MENU_NAMES.length; i++) menu.add(new MenuProfile(String.valueOf(i), MENU_NAMES[i], 0));
        SettingsAdapter adapter = new SettingsAdapter(R.layout.row_settings_tv, activity, menu);
        adapter.selected = index;
        adapter.setOnClickListener(new ViewHolderUtil.SetOnClickListener() {
            @Override
            public void onItemClick(int position) {
                // The row position is the menu index, so MENU_IDS[position] gives the item id that
                // doMenuAction expects, and passing index keeps the current screen from reopening.
                doMenuAction(MENU_IDS[position], activity, index);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    public static void setBackGroundTV(Activity activity, FrameLayout frameLayout) {
        // Only on TV; a phone keeps the layout's own background.
        if (HomeActivity.isTV && frameLayout != null) frameLayout.setBackgroundColor(Color.rgb(20, 24, 36));
    }

    private static int shorterSide(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Taking the shorter side keeps phone card widths the same in portrait and landscape.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /** A film card's width: a third of the shorter screen side on a phone, a sixth of the width on TV. */
    public static double setItemRecyclerType(Context context) {
        if (HomeActivity.isTV) return context.getResources().getDisplayMetrics().widthPixels / 6.0;
        // e.g. a 1080x1920 phone gives 1080 / 3 = 360 px in either orientation, while a TV 1920
        // pixels wide gives 1920 / 6 = 320 px.
        return shorterSide(context) / 3.0;
    }

    /** A genre card's width on TV: a sixth of the screen width. */
    public static double setItemRecyclerTopicEvent(Context context) {
        // Does not check isTV, so on a phone it still divides the width by six.
        return context.getResources().getDisplayMetrics().widthPixels / 6.0;
    }

    public static float dpFromPx(Context context, float px) {
        // e.g. at density 2.0, 100 px is 50 dp; pxFromDp does the reverse.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float pxFromDp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** Puts the banner into the screen's ad container, where it has one. */
    public static void loadadmob(Activity activity, AdView adView) {
        ViewGroup container = activity.findViewById(R.id.layout_ad_detail);
        if (container == null) return;
        // A new AdView made here lives only in the container; the caller's own variable is not
        // changed.
        if (adView == null) adView = new AdView(activity);
        // Clearing first leaves exactly one banner in the container.
        container.removeAllViews();
        container.addView(adView);
    }

    public static void loadapplovin(Activity activity, AppLovinAdView adViewLovin, AdView adView) {
        ViewGroup container = activity.findViewById(R.id.layout_ad_detail);
        if (container == null) return;
        // Hides the other banner view before the AppLovin one takes the container.
        if (adView != null) adView.setVisibility(View.GONE);
        if (adViewLovin == null) adViewLovin = new AppLovinAdView(AppLovinAdSize.BANNER, activity);
        container.removeAllViews();
        container.addView(adViewLovin);
        adViewLovin.loadNextAd();
    }

    public static long getCurrentMilisecond() {
        return System.currentTimeMillis();
    }

    public static Map<String, String> HeaderTrakt(Activity activity) {
        // With no cached tokenTrakt, the Authorization header carries "Bearer " and no token.
        String token = activity.getSharedPreferences("mycache", Context.MODE_PRIVATE).getString("tokenTrakt", "");
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + token);
        headers.put("trakt-api-version", trakt_version);
        headers.put("trakt-api-key", clientIdTrakt);
        return headers;
    }

    /** The key of a film or a show's season in the poster map, as the models' genTraktKey builds it. */
    public static String genTraktKey(String tvshow, String trakt, String season) {
        // Plain concatenation with no separator: tvshow "1", trakt "123" and season "2" give
        // "11232".
        return tvshow + trakt + season;
    }
}
