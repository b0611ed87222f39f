/*
 * Robolectric tests of the download list and the video player on an 800 by 1280 dp screen. Rows
 * are written straight into the download table, then the screen is opened and its RecyclerView
 * laid out by hand to reach each row. The tests cover the empty state, what a tap does for each
 * status (0 plays, 1 loads a source page in the screen's WebView, 2 asks before removing), how
 * those pages are read for a video link, the long-press menu, and playing an episode. Playing an
 * episode records history and lets a picked online subtitle be loaded, kept on disk and listed
 * offline.
 */
package com.elvanex.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvanex.movie.FetchData.Database.MovieDBHelper;
import com.elvanex.movie.View.Activity.DownloadActivity;
import com.elvanex.movie.View.Activity.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class DownloadPlayerTest {
    /**
     * A source whose page list is read on a status-1 tap; the tap is expected to load the second
     * address, not the first.
     */
    private static final String SOURCE = "{\"data\":{\"webViewList\":[\"https://mirror.is/e/1\",\"https://video.example/e/2\"]}}";

    /**
     * Writes the text into a file of that name in the app's cache directory, replacing any earlier
     * content.
     */
    private static File file(String name, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
        return file;
    }

    private static void row(String id, int status, String path, String title) {
        row(id, status, path, title, SOURCE);
    }

    /**
     * Each row gets episode_alias "alias-" plus its id and fixed episode_id and imdb values. The
     * status is stored as text.
     */
    private static void row(String id, int status, String path, String title, String source) {
        new MovieDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT INTO download (id_download, status, file_path, title, thumb, source, episode_alias, episode_id, imdb)"
                        + " VALUES (?, ?, ?, ?, '', ?, ?, '9', 'tt1')",
                new Object[]{id, String.valueOf(status), path, title, source, "alias-" + id});
    }

    /**
     * The short settle lets the screen's loading finish on the main looper before rows are read.
     */
    private static DownloadActivity open() throws Exception {
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        Backend.settle(300);
        return downloads;
    }

    /**
     * Lays the list out by hand at 800 by 1200 so that holders exist for the positions a test asks
     * for.
     */
    private static RecyclerView list(DownloadActivity downloads) {
        RecyclerView list = downloads.findViewById(R.id.recyclerview_dowload_list);
        list.measure(0, 0);
        list.layout(0, 0, 800, 1200);
        return list;
    }

    private static View rowView(DownloadActivity downloads, int position) {
        return list(downloads).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opens a new helper on each call and counts every row in download.
     */
    private static int count() {
        return new MovieDBHelper(RuntimeEnvironment.getApplication()).GetData("SELECT * FROM download").getCount();
    }

    @Test
    public void emptyListShowsNoData() throws Exception {
        DownloadActivity downloads = open();
        assertEquals("NO DATA", ((TextView) downloads.findViewById(R.id.empty_download)).getText().toString());
    }

    @Test
    public void eachStatusTapDoesItsJob() throws Exception {
        File film = file("harbour.mp4", "video");
        row("1", 0, film.getPath(), "Harbour Lights");
        row("2", 1, null, "Ep 3:::Northern Line");
        row("3", 2, null, "Paper Rivers");
        DownloadActivity downloads = open();
        assertEquals(View.GONE, downloads.findViewById(R.id.empty_download).getVisibility());
        // Position 0 shows the row inserted last, so the list runs newest first.
        assertEquals("Paper Rivers", ((TextView) rowView(downloads, 0).findViewById(R.id.download_title)).getText().toString());
        // Status 2 is shown as "Failed".
        assertEquals("Failed", ((TextView) rowView(downloads, 0).findViewById(R.id.download_status)).getText().toString());

        WebView browser = downloads.findViewById(R.id.browser_download);
        // The tap is made twice, blanking the WebView between taps, to check that a second tap
        // loads the page again.
        for (int i = 0; i < 2; i++) {
            rowView(downloads, 1).performClick();
            assertEquals("Please try again late.This movie is updating ..", ShadowToast.getTextOfLatestToast());
            assertEquals("https://video.example/e/2", shadowOf(browser).getLastLoadedUrl());
            browser.loadUrl("about:blank");
        }

        rowView(downloads, 0).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove from list?", confirm.getContentView().getText().toString());
        // Confirming removes the row, taking the table from three rows to two.
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(2, count());

        rowView(downloads, 2).performClick();
        Intent play = shadowOf(downloads).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(film.getPath(), play.getStringExtra("streaming"));
        assertEquals("Harbour Lights", play.getStringExtra("movie_name"));
        // A title without ":::" marks the download as a movie.
        assertTrue(play.getBooleanExtra("isMovie", false));
    }

    /** Answers the page script that the download screen ran last, as the page would. */
    private static void answer(WebView browser, String value) {
        // Calls the callback of the latest evaluateJavascript as if the page had returned this
        // value.
        shadowOf(browser).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
    }

    @Test
    public void aSourceWithoutAnMp4IsSkippedAndEachPageIsReadForItsFullTime() throws Exception {
        row("1", 1, null, "Paper Rivers", "{\"data\":{\"webViewList\":[\"https://rapid.example/e/1\","
                + "\"https://video.example/e/2\",\"https://video.example/e/3\"]}}");
        DownloadActivity downloads = open();
        WebView browser = downloads.findViewById(R.id.browser_download);
        rowView(downloads, 0).performClick();
        shadowOf(browser).getWebViewClient().onPageFinished(browser, "https://rapid.example/e/1");
        // The page's answer holds only a .webm link, so the screen moves on to the next address.
        answer(browser, "\"<div>file\\\":\\\"//cdn.example/trailer.webm\\\",</div>\"");

        // A page that shows no video is read again every 3 seconds, seven times, before the next one.
        for (String source : new String[]{"https://video.example/e/2", "https://video.example/e/3"}) {
            assertEquals(source, shadowOf(browser).getLastLoadedUrl());
            shadowOf(browser).getWebViewClient().onPageFinished(browser, source);
            answer(browser, "null");
            for (int read = 0; read < 7; read++) {
                ValueCallback<String> last = shadowOf(browser).getLastEvaluatedJavascriptCallback();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                // A different callback proves that a new script evaluation ran after the 3
                // seconds.
                assertNotSame(last, shadowOf(browser).getLastEvaluatedJavascriptCallback());
                answer(browser, "null");
            }
        }
    }

    @Test
    public void contextMenuRemovesOrDeletesTheRowItWasOpenedFor() throws Exception {
        File first = file("first.mp4", "1");
        File second = file("second.mp4", "2");
        row("1", 0, first.getPath(), "First");
        row("2", 0, second.getPath(), "Second");
        DownloadActivity downloads = open();
        // Another row is tapped first so the menu must act on the long-pressed row, not on the
        // last one tapped.
        rowView(downloads, 1).performClick();

        assertTrue(rowView(downloads, 0).performLongClick());
        // Menu item 1003 deletes the row's file and its row, leaving the other file in place.
        downloads.onContextItemSelected(new RoboMenuItem(1003));
        Backend.settle(300);
        assertFalse(second.exists());
        assertTrue(first.exists());
        assertEquals(1, count());

        assertTrue(rowView(downloads, 0).performLongClick());
        // Menu item 1002 removes only the row; the file stays on disk.
        downloads.onContextItemSelected(new RoboMenuItem(1002));
        Backend.settle(300);
        assertEquals(0, count());
        assertTrue(first.exists());
    }

    @Test
    public void playingAnEpisodeRecordsItAndAPickedSubtitleIsLoadedKeptAndListed() throws Exception {
        row("1", 0, file("ep.mp4", "video").getPath(), "Ep 3:::Northern Line");
        DownloadActivity downloads = open();
        rowView(downloads, 0).performClick();
        Intent play = shadowOf(downloads).getNextStartedActivity();
        // The ":::" in the title marks an episode, so isMovie is false.
        assertFalse(play.getBooleanExtra("isMovie", true));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        Backend.settle(500);

        // The player shows the episode part and the show name with spaces around the separator.
        assertEquals("Ep 3 ::: Northern Line", ((TextView) player.findViewById(R.id.txt_video_title)).getText().toString());
        assertEquals(play.getStringExtra("streaming"), shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
        Cursor history = new MovieDBHelper(player).GetData("SELECT * FROM history_film");
        assertTrue(history.moveToFirst());
        // The history row takes the part after ":::" as its title and sets is_show to 1.
        assertEquals("Northern Line", history.getString(history.getColumnIndexOrThrow("title")));
        assertEquals(1, history.getInt(history.getColumnIndexOrThrow("is_show")));

        // A two-cue SRT file whose first cue starts at zero.
        File srt = file("en.srt", "1\n00:00:00,000 --> 00:00:05,000\nHello there\n\n2\n00:00:06,000 --> 00:00:08,000\nBye\n");
        // The subtitle list holds one language with one subtitle, whose link is the local file's
        // URI.
        player.onSubtitleList("{\"data\":[{\"language\":\"English\",\"subtitles\":[{\"name\":\"en.srt\",\"rating\":\"9\","
                + "\"link\":\"" + srt.toURI() + "\",\"id\":\"s1\"}]}]}");
        RecyclerView online = player.findViewById(R.id.subtitle_online);
        online.measure(0, 0);
        online.layout(0, 0, 800, 800);
        online.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The list is laid out again after the first tap so that a holder exists at position 1 to
        // tap.
        online.measure(0, 0);
        online.layout(0, 0, 800, 800);
        online.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Advances the main looper 600 ms, then settles so the subtitle file is read and shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Backend.settle(500);

        assertTrue(VideoPlayerActivity.ckb_subtitle.isChecked());
        // At time zero the first cue's text is on screen.
        assertEquals("Hello there", ((TextView) player.findViewById(R.id.txt_subtitle)).getText().toString());
        String kept = player.getSharedPreferences("subtitle", 0).getString("filename", "");
        // The "subtitle" preferences store the kept file's name, found in the files directory, and
        // the language as its title.
        assertTrue(new File(player.getFilesDir(), kept).exists());
        assertEquals("English", player.getSharedPreferences("subtitle", 0).getString("title", ""));
        RecyclerView offline = (RecyclerView) player.getSupportFragmentManager()
                .findFragmentById(R.id.subtitle_offline).getView();
        // The offline fragment's view is its RecyclerView, which now lists the one kept subtitle.
        assertEquals(1, offline.getAdapter().getItemCount());
    }
}
