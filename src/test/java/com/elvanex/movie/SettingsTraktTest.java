/*
 * Robolectric tests that drive the settings screen's Trakt row against the local Trakt server that
 * TraktTestSupport starts for each test. Each test builds SettingActivity, acts through the row
 * and its dialogs, and lets time pass with runFor so the app's polls and requests can answer. It
 * then checks three things: the tokenTrakt preference in mycache, what the server kept for that
 * token through trakt.kept, and the row's Login or Logout label.
 */
package com.elvanex.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.NetworkDispatcher;
import com.elvanex.movie.FetchData.Database.BookmarkModel;
import com.elvanex.movie.FetchData.Database.HistoryModel;
import com.elvanex.movie.FetchData.Database.MovieBaseInfo;
import com.elvanex.movie.View.Activity.SettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import trakt.TraktStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsTraktTest extends TraktTestSupport {
    /**
     * Position 0 is taken to be the Trakt row. A RecyclerView makes no view holders until it is
     * measured and laid out, so without these two calls findViewHolderForAdapterPosition finds
     * nothing. 800 by 400 is only room enough for the first row.
     */
    private static android.view.View traktRow(SettingActivity settings) {
        RecyclerView rows = settings.findViewById(R.id.gridview_settings);
        rows.measure(0, 0);
        rows.layout(0, 0, 800, 400);
        return rows.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String rowText(SettingActivity settings) {
        return ((TextView) traktRow(settings).findViewById(R.id.name)).getText().toString();
    }

    /**
     * Puts one bookmark and one history entry in the local database before any login. The login
     * test reads them back at the server as collection item 4 and history item 103, season 2.
     */
    private SettingActivity withLocalLists() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        new BookmarkModel(settings).addBookmark(new MovieBaseInfo("paper-rivers", "0", "4", "0", "Paper Rivers", ""));
        new HistoryModel(settings).addHistory(new MovieBaseInfo("salt-archive", "1", "103", "2", "The Salt Archive", ""));
        return settings;
    }

    /**
     * Counts the live Volley dispatcher threads in the whole JVM. Volley's default queue starts
     * four of them, so comparing a count taken before the login with one taken after shows whether
     * the flow started more than one queue.
     */
    private static int requestThreads() {
        int threads = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher) threads++;
        }
        return threads;
    }

    @Test
    public void loginByDeviceCodeKeepsTheTokenAndSendsTheLocalLists() throws Exception {
        SettingActivity settings = withLocalLists();
        assertEquals("Trakt Login", rowText(settings));
        int threads = requestThreads();
        traktRow(settings).performClick();
        // One second lets the device-code request answer and the dialog show the verification
        // address and the user code.
        runFor(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String url = ((TextView) dialog.findViewById(R.id.txtUrl)).getText().toString();
        String code = ((TextView) dialog.findViewById(R.id.txtCode)).getText().toString();
        assertTrue(url.startsWith(trakt.url()));

        // Six seconds is longer than the five-second interval the server hands out, so any poll
        // made in that time finds the code still pending: nothing may be stored yet, and the
        // dialog stays up.
        runFor(6);
        assertEquals("", prefs("mycache", "tokenTrakt"));
        assertTrue(dialog.isShowing());
        // Visiting the verification address with the user code approves the device at the server,
        // as the person would do in a browser.
        http("GET", url + "?code=" + code, null);
        runFor(6);

        String token = prefs("mycache", "tokenTrakt");
        assertNotEquals("", token);
        assertFalse(dialog.isShowing());
        // Reading the lists with the newly stored token shows that the local history and bookmarks
        // were uploaded under that same login.
        List<TraktStandIn.Entry> history = trakt.kept(token, "history");
        List<TraktStandIn.Entry> collection = trakt.kept(token, "collection");
        assertEquals(1, history.size());
        assertEquals(103, history.get(0).trakt);
        assertEquals(2, history.get(0).season);
        assertEquals(1, collection.size());
        assertEquals(4, collection.get(0).trakt);
        assertEquals("Trakt Logout", rowText(settings));
        // the polls and the syncs share one request queue
        assertTrue(requestThreads() - threads <= 4);
    }

    @Test
    public void cancelStopsThePolling() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        traktRow(settings).performClick();
        runFor(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String url = ((TextView) dialog.findViewById(R.id.txtUrl)).getText().toString();
        String code = ((TextView) dialog.findViewById(R.id.txtCode)).getText().toString();
        // Cancel comes before the approval. Twelve seconds is more than two poll intervals, so an
        // empty token afterwards means cancelling stopped the polling and did not only close the
        // dialog.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        http("GET", url + "?code=" + code, null);
        runFor(12);
        assertEquals("", prefs("mycache", "tokenTrakt"));
        assertEquals("Trakt Login", rowText(settings));
    }

    @Test
    public void logoutClearsTheLocalListsAndRevokesTheToken() throws Exception {
        JSONObject login = login();
        // An expiry an hour ahead makes the app start as logged in with this token.
        keepLogin(login, System.currentTimeMillis() / 1000 + 3600);
        String token = login.getString("access_token");
        SettingActivity settings = withLocalLists();
        assertEquals("Trakt Logout", rowText(settings));
        // While logged in, a tap on the row opens a confirmation dialog, and its positive button
        // does the logout.
        traktRow(settings).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        runFor(1);

        assertEquals("", prefs("mycache", "tokenTrakt"));
        assertEquals(0, new BookmarkModel(settings).getListBookmark().getCount());
        assertEquals(0, new HistoryModel(settings).getListHistory().getCount());
        // A null from kept means the server no longer knows the token, so it was revoked.
        assertNull(trakt.kept(token, "history"));
        assertEquals("Trakt Login", rowText(settings));
    }

    @Test
    public void anExpiredTokenIsRefreshedWhenSettingsOpensAndOnlyThen() throws Exception {
        JSONObject valid = login();
        keepLogin(valid, System.currentTimeMillis() / 1000 + 3600);
        Robolectric.buildActivity(SettingActivity.class).setup();
        runFor(1);
        assertEquals(valid.getString("access_token"), prefs("mycache", "tokenTrakt"));

        JSONObject expired = login();
        // Sixty seconds in the past makes the stored login expired, so this opening must swap it
        // for a new token.
        keepLogin(expired, System.currentTimeMillis() / 1000 - 60);
        Robolectric.buildActivity(SettingActivity.class).setup();
        runFor(1);
        String refreshed = prefs("mycache", "tokenTrakt");
        assertNotEquals(expired.getString("access_token"), refreshed);
        assertFalse(ShadowToast.getTextOfLatestToast().contains(refreshed));
        // A refresh drops the user's earlier access tokens at the server, so only the new token
        // still finds the lists.
        assertNotNull(trakt.kept(refreshed, "history"));
        assertNull(trakt.kept(expired.getString("access_token"), "history"));
    }
}
