/*
 * Robolectric tests of the detail screen and of the phone/TV layout switch. One test opens a
 * show's detail and toggles the bookmark button twice, reading the bookmark table between taps.
 * Another replaces the detail fetch with a shadow, builds a protobuf answer and passes it through
 * the fetch's private parser and its onPostExecute, as the backend's answer would arrive. The last
 * flips the layout radio in Settings each way and checks that each flip finishes the screen,
 * restarts it once and opens the matching layouts.
 */
package com.elvanex.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvanex.movie.FetchData.Asynctask.FetchMovieDetail;
import com.elvanex.movie.FetchData.Database.BookmarkModel;
import com.elvanex.movie.Proto.Caesar;
import com.elvanex.movie.Proto.CotoEntry;
import com.elvanex.movie.Proto.CotoResponse;
import com.elvanex.movie.View.Activity.DetailNewsActivity;
import com.elvanex.movie.View.Activity.GenresActivity;
import com.elvanex.movie.View.Activity.HomeActivity;
import com.elvanex.movie.View.Activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class DetailAndLayoutTest {
    @Test
    public void detailShowsItsTitleAndTogglesTheBookmark() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailNewsActivity.class)
                .putExtra("alias", "kitchen-republic").putExtra("title", "Kitchen Republic")
                .putExtra("tvshow", "1").putExtra("trakt", "102").putExtra("season", "3");
        DetailNewsActivity detail = Robolectric.buildActivity(DetailNewsActivity.class, intent).setup().get();
        // Waits a second of real time, idling the main looper, before the empty-state text is
        // checked.
        Backend.settle(1000);
        assertEquals("Kitchen Republic", ((TextView) detail.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("No data", ((TextView) detail.findViewById(R.id.emptyy)).getText().toString());

        Button bookmark = detail.findViewById(R.id.btn_bookmark_item);
        assertEquals("Add Bookmark", bookmark.getText().toString());
        // The first tap stores a bookmark built from the intent's extras and relabels the button.
        bookmark.performClick();
        assertEquals("Remove Bookmark", bookmark.getText().toString());
        android.database.Cursor row = new BookmarkModel(detail).getListBookmarkByType("1");
        assertEquals(1, row.getCount());
        // The expected key 11023 is the intent's tvshow "1", trakt "102" and season "3" written
        // one after another.
        assertEquals("11023", row.getString(row.getColumnIndexOrThrow("trakt_key")));
        bookmark.performClick();
        assertEquals("Add Bookmark", bookmark.getText().toString());
        // The second tap removes the row again.
        assertEquals(0, new BookmarkModel(detail).getListBookmarkByType("1").getCount());
    }

    @Test
    @Config(shadows = Backend.Detail.class, instrumentedPackages = Backend.FETCHES)
    public void detailShowsTheFilmThatTheBackendAnswers() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailNewsActivity.class)
                .putExtra("alias", "paper-rivers").putExtra("title", "Paper");
        DetailNewsActivity detail = Robolectric.buildActivity(DetailNewsActivity.class, intent).setup().get();
        // The shadowed fetch only records itself in Backend.Detail.made, so this wait adds it to
        // that list without doing any background work.
        Backend.settle(300);
        // the backend's titles come letter-shifted by 18 (Caesar)
        CotoResponse.DetailResponse answer = CotoResponse.DetailResponse.newBuilder().setFilm(CotoEntry.Film.newBuilder()
                .setTitle(Caesar.decrypt("Paper Rivers", 8)).setDescription("A river of letters.")).build();
        FetchMovieDetail fetch = Backend.Detail.made.get(0);
        // Reflection is needed because the parser is private.
        Method parse = FetchMovieDetail.class.getDeclaredMethod("getMovieDataFromResponse", CotoResponse.DetailResponse.class);
        parse.setAccessible(true);
        parse.invoke(fetch, answer);
        // onPostExecute gets null, since the parsed film is held by the fetch object itself.
        fetch.onPostExecute(null);
        assertEquals("Paper Rivers", ((TextView) detail.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("A river of letters.", ((TextView) detail.findViewById(R.id.detail_description)).getText().toString());
    }

    /** Clicks a layout radio in Settings and starts the screen again as its restart asks. */
    private static SettingActivity switchTo(SettingActivity settings, int radio) {
        ((RadioButton) settings.findViewById(radio)).performClick();
        // The radio tap must finish the current settings screen and start a new one.
        assertTrue(settings.isFinishing());
        Intent again = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), again.getComponent().getClassName());
        SettingActivity next = Robolectric.buildActivity(SettingActivity.class, again).setup().get();
        assertFalse(next.isFinishing());
        // The restarted screen must not ask for another restart, or each switch would restart
        // again and again.
        assertNull(shadowOf(next).getNextStartedActivity());
        assertTrue(((RadioButton) next.findViewById(radio)).isChecked());
        return next;
    }

    @Test
    public void switchingToTvAndBackRestartsOnceAndOpensTheTvLayouts() {
        SettingActivity phone = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((RadioButton) phone.findViewById(R.id.radio_phone_layout)).isChecked());
        SettingActivity tv = switchTo(phone, R.id.radio_tv_layout);
        // isTV is a static flag, so the switch is seen by every screen opened after it.
        assertTrue(HomeActivity.isTV);
        assertNotNull(tv.findViewById(R.id.recycleMenuProl));

        ActivityController<GenresActivity> genres = Robolectric.buildActivity(GenresActivity.class).setup();
        assertNotNull(genres.get().findViewById(R.id.gridview_genres_tv));
        // A pause and resume in TV mode must not finish the genres screen.
        genres.pause().resume();
        assertFalse(genres.get().isFinishing());

        SettingActivity back = switchTo(tv, R.id.radio_phone_layout);
        assertFalse(HomeActivity.isTV);
        // drawer_layout is the view checked for the phone layout after switching back.
        assertNotNull(back.findViewById(R.id.drawer_layout));
    }
}
