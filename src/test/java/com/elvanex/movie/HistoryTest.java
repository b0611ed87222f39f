/*
 * Checks the history and bookmark screen, which shows local database rows in two tabs, movies with
 * tvshow "0" in tab 0 and shows with "1" in tab 1. Rows are seeded through HistoryModel and
 * BookmarkModel with a first screen as Context, and a second screen opened afterwards loads them.
 * Titles are read from the Cursor that each grid's adapter gives per item. Toolbar actions are
 * tapped through their action views and confirmed in the MaterialDialog. The tests that log in use
 * login, keepLogin, http and runFor from TraktTestSupport, and read what remains on the account
 * through trakt.kept.
 */
package com.elvanex.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvanex.movie.FetchData.Database.BookmarkModel;
import com.elvanex.movie.FetchData.Database.HistoryModel;
import com.elvanex.movie.FetchData.Database.MovieBaseInfo;
import com.elvanex.movie.FetchData.Database.MovieDBHelper;
import com.elvanex.movie.View.Activity.DetailNewsActivity;
import com.elvanex.movie.View.Activity.HistoryActivity;
import com.elvanex.movie.View.Activity.SettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import trakt.TraktStandIn;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends TraktTestSupport {
    private static HistoryActivity open(String title) {
        // The title extra picks the list: "History" or "Bookmark".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class).putExtra("title", title);
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        // Idling the main looper runs the work the screen posted during setup, so its tabs hold
        // their rows before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static GridView tab(HistoryActivity activity, int index) {
        // The fragment at the tab index is read back from the pager's adapter, and its view must
        // already exist for findViewById to reach the grid.
        ViewPager pager = activity.findViewById(R.id.viewPager);
        return ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(index).getView()
                .findViewById(R.id.gridview_movie);
    }

    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each adapter item is a Cursor moved to that row, so the title column is read from it
            // in place.
            Cursor row = (Cursor) grid.getAdapter().getItem(i);
            titles.add(row.getString(row.getColumnIndexOrThrow("title")));
        }
        return titles;
    }

    private static void menuClick(HistoryActivity activity, int item) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Both menu entries carry action views, so the tap goes to the view rather than through
        // onOptionsItemSelected.
        toolbar.getMenu().findItem(item).getActionView().performClick();
    }

    private static void history(HistoryActivity activity, String alias, String show, String trakt, String season, String title) {
        // MovieBaseInfo takes alias, tvshow, trakt, season and title in that order, as the detail
        // extras below confirm, with the last field left empty.
        new HistoryModel(activity).addHistory(new MovieBaseInfo(alias, show, trakt, season, title, ""));
    }

    @Test
    public void tabsListTheirRowsAndATapOpensTheDetail() {
        HistoryActivity seed = open("History");
        history(seed, "paper-rivers", "0", "4", "0", "Paper Rivers");
        history(seed, "salt-archive", "1", "103", "2", "The Salt Archive");
        new BookmarkModel(seed).addBookmark(new MovieBaseInfo("glass-orchard", "0", "5", "0", "The Glass Orchard", ""));

        HistoryActivity historyScreen = open("History");
        // Paper Rivers, with tvshow "0", lands in tab 0, and The Salt Archive, with "1", lands in
        // tab 1.
        assertEquals(Arrays.asList("Paper Rivers"), titles(tab(historyScreen, 0)));
        assertEquals(Arrays.asList("The Salt Archive"), titles(tab(historyScreen, 1)));
        GridView shows = tab(historyScreen, 1);
        // An item click at position 0 with a null view is enough for the grid's listener to build
        // the detail Intent.
        shows.performItemClick(null, 0, 0);
        Intent detail = shadowOf(historyScreen).getNextStartedActivity();
        assertEquals(DetailNewsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("salt-archive", detail.getStringExtra("alias"));
        assertEquals("1", detail.getStringExtra("tvshow"));
        assertEquals("103", detail.getStringExtra("trakt"));
        assertEquals("2", detail.getStringExtra("season"));

        HistoryActivity bookmarks = open("Bookmark");
        assertEquals(Arrays.asList("The Glass Orchard"), titles(tab(bookmarks, 0)));
        // The only bookmark is a movie, so the shows tab of the bookmark screen is empty.
        assertEquals(0, tab(bookmarks, 1).getAdapter().getCount());
    }

    @Test
    public void deleteAllOfATabWithoutLoginKeepsTheOtherTab() {
        HistoryActivity seed = open("History");
        history(seed, "paper-rivers", "0", "4", "0", "Paper Rivers");
        history(seed, "harbour-lights", "0", "2", "0", "Harbour Lights");
        history(seed, "salt-archive", "1", "103", "2", "The Salt Archive");
        HistoryActivity screen = open("History");
        // The eraser acts on the tab on show, tab 0, and the positive button confirms it; the
        // shows tab keeps its row.
        menuClick(screen, R.id.eraser_icon);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, tab(screen, 0).getAdapter().getCount());
        assertEquals(Arrays.asList("The Salt Archive"), titles(tab(screen, 1)));
    }

    private JSONObject loggedInWithTraktHistory() throws Exception {
        // The login is stored with an expiry one hour ahead, in seconds. The account's history
        // then gets movies with trakt ids 4 and 2 and episode 1 of season 2 of show 102.
        JSONObject login = login();
        keepLogin(login, System.currentTimeMillis() / 1000 + 3600);
        http("POST", trakt.url() + "sync/history", login.getString("access_token"),
                "{\"movies\":[{\"ids\":{\"trakt\":4}},{\"ids\":{\"trakt\":2}}],"
                        + "\"shows\":[{\"ids\":{\"trakt\":102},\"seasons\":[{\"number\":2,\"episodes\":[{\"number\":1}]}]}]}");
        return login;
    }

    @Test
    public void deleteAllOfATabWhenLoggedInRemovesItOnTraktToo() throws Exception {
        String token = loggedInWithTraktHistory().getString("access_token");
        HistoryActivity seed = open("History");
        history(seed, "paper-rivers", "0", "4", "0", "Paper Rivers");
        history(seed, "harbour-lights", "0", "2", "0", "Harbour Lights");
        history(seed, "kitchen-republic", "1", "102", "2", "Kitchen Republic - Season 2");
        HistoryActivity screen = open("History");
        menuClick(screen, R.id.eraser_icon);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // runFor(1) lets the delete calls to the account complete before its history is read.
        runFor(1);
        List<TraktStandIn.Entry> kept = trakt.kept(token, "history");
        // Movies 4 and 2 are gone from the account along with the cleared movie tab, so only show
        // 102 is left.
        assertEquals(1, kept.size());
        assertEquals(102, kept.get(0).trakt);
        assertEquals(0, tab(screen, 0).getAdapter().getCount());
        assertEquals(Arrays.asList("Kitchen Republic - Season 2"), titles(tab(screen, 1)));
    }

    @Test
    public void syncReplacesTheTraktRowsAndFetchesNothingWhenUnchanged() throws Exception {
        loggedInWithTraktHistory();
        HistoryActivity seed = open("History");
        history(seed, "glass-orchard", "0", "5", "0", "The Glass Orchard");
        history(seed, "local-only", "0", "0", "0", "Local Only");
        HistoryActivity screen = open("History");
        menuClick(screen, R.id.refresh_icon);
        // A sync that changes rows restarts the screen: it starts a new HistoryActivity and
        // finishes itself.
        runFor(2);
        Intent reload = shadowOf(screen).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), reload.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        HistoryActivity synced = Robolectric.buildActivity(HistoryActivity.class, reload).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> movies = titles(tab(synced, 0));
        // Glass Orchard, trakt 5, is not on the account and is gone. Local Only, trakt "0", stays,
        // while ids 4 and 2 come back as Paper Rivers and Harbour Lights, three rows in all.
        assertEquals(3, movies.size());
        assertTrue(movies.containsAll(Arrays.asList("Paper Rivers", "Harbour Lights", "Local Only")));
        assertEquals(Arrays.asList("Kitchen Republic - Season 2"), titles(tab(synced, 1)));

        // Glass Orchard is added back before a second sync against the same account, which neither
        // restarts the screen nor drops this row.
        history(synced, "glass-orchard", "0", "5", "0", "The Glass Orchard");
        menuClick(synced, R.id.refresh_icon);
        runFor(2);
        assertNull(shadowOf(synced).getNextStartedActivity());
        assertEquals(1, new HistoryModel(synced).getHistoryByMovieInfo(
                new MovieBaseInfo("glass-orchard", "0", "5", "0", "", "")).getCount());
    }

    @Test
    public void syncWithoutLoginAsksToLogInFirst() {
        HistoryActivity screen = open("Bookmark");
        // Sync without a stored login shows the Login Trakt dialog; confirming it opens settings
        // and finishes this screen.
        menuClick(screen, R.id.refresh_icon);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Login Trakt", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void oldDatabaseMigrationEndsInItsErrorPathAndKeepsTheOldRows() throws Exception {
        // The row goes into the older movie_details table with history set to 1, and it is still
        // there after the screen opens and Backend.settle runs.
        new MovieDBHelper(RuntimeEnvironment.getApplication()).QueryData(
                "INSERT INTO movie_details (id, title, is_movie, favoured, history) VALUES ('old-film-1', 'Old', 'false', 1, 1)");
        open("History");
        Backend.settle(1000);
        Cursor old = new MovieDBHelper(RuntimeEnvironment.getApplication()).GetData("SELECT * FROM movie_details");
        assertEquals(1, old.getCount());
    }
}
