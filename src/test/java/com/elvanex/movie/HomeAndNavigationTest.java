/*
 * Checks the home screen's three lists and that the drawer menu and the TV menu each open every
 * screen. SCREENS gives the activity expected at each menu position. assertOpens checks the
 * Intent's extras, then builds that activity from it to see that it starts without finishing.
 */
package com.elvanex.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.TextView;

import com.elvanex.movie.View.Activity.DetailNewsActivity;
import com.elvanex.movie.View.Activity.DownloadActivity;
import com.elvanex.movie.View.Activity.GenresActivity;
import com.elvanex.movie.View.Activity.HistoryActivity;
import com.elvanex.movie.View.Activity.HomeActivity;
import com.elvanex.movie.View.Activity.SearchActivity;
import com.elvanex.movie.View.Activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class HomeAndNavigationTest {
    /**
     * HistoryActivity fills positions 4 and 5, one for bookmarks and one for history, told apart
     * only by the title extra that assertOpens checks.
     */
    private static final Class<?>[] SCREENS = {HomeActivity.class, SearchActivity.class, GenresActivity.class,
            DownloadActivity.class, HistoryActivity.class, HistoryActivity.class, SettingActivity.class};

    @Before
    public void clear() {
        // Only Backend.Lists is used as a shadow in this class, so only its made list needs
        // clearing.
        Backend.Lists.made.clear();
    }

    @Test
    public void homeEndsEachOfItsThreeFetches() throws Exception {
        // Without shadows each home fetch runs for real, and after 1500 ms of Backend.settle every
        // empty label must read No data.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Backend.settle(1500);
        for (int id : new int[]{R.id.empty_popular, R.id.empty_trending, R.id.empty_lastupdate}) {
            assertEquals("No data", ((TextView) home.findViewById(id)).getText().toString());
        }
    }

    @Test
    @Config(shadows = Backend.Lists.class, instrumentedPackages = Backend.FETCHES)
    public void homeListsWhatItsFetchesGiveAndATapOpensTheDetail() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Backend.settle(300);
        // Home creates three list fetches in this order: popular, trending, lastupdate.
        assertEquals(3, Backend.Lists.made.size());
        assertEquals("popular", Backend.Lists.made.get(0).url);
        assertEquals("trending", Backend.Lists.made.get(1).url);
        assertEquals("lastupdate", Backend.Lists.made.get(2).url);
        Backend.Lists.made.get(1).lstData.add(Backend.film("Northern Line", "northern-line", "1", "101", "2"));
        Backend.Lists.made.get(1).onPostExecute(null);
        RecyclerView trending = home.findViewById(R.id.list_trending);
        trending.measure(0, 0);
        // The trending list is laid out 800 by 400 so that its first row is bound before it is
        // tapped.
        trending.layout(0, 0, 800, 400);
        trending.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailNewsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("northern-line", detail.getStringExtra("alias"));
        assertEquals("Northern Line", detail.getStringExtra("title"));
        assertEquals("1", detail.getStringExtra("tvshow"));
        assertEquals("101", detail.getStringExtra("trakt"));
        assertEquals("2", detail.getStringExtra("season"));
    }

    private static void assertOpens(Intent intent, int index) throws Exception {
        assertNotNull("entry " + index, intent);
        assertEquals(SCREENS[index].getName(), intent.getComponent().getClassName());
        // Position 3, the downloads screen, is opened with index "3".
        if (index == 3) assertEquals("3", intent.getStringExtra("index"));
        if (index == 4) assertEquals("Bookmark", intent.getStringExtra("title"));
        if (index == 5) assertEquals("History", intent.getStringExtra("title"));
        // asSubclass turns the Class<?> entry into the Class<? extends Activity> that
        // buildActivity takes.
        Activity screen = Robolectric.buildActivity(SCREENS[index].asSubclass(Activity.class), intent).setup().get();
        assertTrue(!screen.isFinishing());
        Backend.settle(200);
    }

    @Test
    public void drawerOpensEveryScreen() throws Exception {
        GenresActivity genres = Robolectric.buildActivity(GenresActivity.class).setup().get();
        Menu menu = ((NavigationView) genres.findViewById(R.id.nav_view)).getMenu();
        assertEquals(7, menu.size());
        for (int i = 0; i < 7; i++) {
            genres.onNavigationItemSelected(menu.getItem(i));
            Intent next = shadowOf(genres).getNextStartedActivity();
            // Position 2 is the genres screen itself, so choosing it starts nothing.
            if (i == 2) assertEquals(null, next);
            else assertOpens(next, i);
        }
    }

    @Test
    public void tvMenuOpensEveryScreen() throws Exception {
        // layoutType 2 and HomeActivity.isTV together put the settings screen in the layout that
        // carries recycleMenuProl.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", 0).edit().putInt("layoutType", 2).commit();
        HomeActivity.isTV = true;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecyclerView menu = settings.findViewById(R.id.recycleMenuProl);
        menu.measure(0, 0);
        menu.layout(0, 0, 400, 2000);
        assertEquals(7, menu.getAdapter().getItemCount());
        for (int i = 0; i < 7; i++) {
            menu.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent next = shadowOf(settings).getNextStartedActivity();
            // Position 6 is the settings screen itself, so tapping it starts nothing.
            if (i == 6) assertEquals(null, next);
            else assertOpens(next, i);
        }
    }

    @Test
    public void searchIconOpensSearchAndBackTwiceLeavesTheApp() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.search_icon));
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The first back press leaves home open; only the second one finishes it.
        home.onBackPressed();
        assertTrue(!home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
