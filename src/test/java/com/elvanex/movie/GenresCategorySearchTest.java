/*
 * Drives the genre grid, the category film list and the search screen through Robolectric. Where a
 * test names Backend.Genres or Backend.Lists as shadows, each fetch the screen creates is recorded
 * in static lists together with what it was asked for. The test then hands in the answer itself,
 * through deliver or by filling lstData and calling onPostExecute. It lays the list out so a first
 * row exists, taps that row and checks the Intent the screen starts. The one test without those
 * shadows lets the screen's own fetch run and checks only the state the screen ends in.
 */
package com.elvanex.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elvanex.movie.Data.SearchInfo;
import com.elvanex.movie.FetchData.Asynctask.FetchListData;
import com.elvanex.movie.View.Activity.CategoryActivity;
import com.elvanex.movie.View.Activity.DetailNewsActivity;
import com.elvanex.movie.View.Activity.GenresActivity;
import com.elvanex.movie.View.Activity.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.time.Duration;

/**
 * The qualifiers give every test an 800 by 1280 dp screen, so each activity picks its resources
 * for that size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class GenresCategorySearchTest {
    @Before
    public void clear() {
        // These lists are static and outlive a test, so clearing them here keeps counts like
        // made.size() from carrying over from an earlier test.
        Backend.Lists.made.clear();
        Backend.Lists.asked.clear();
        Backend.Genres.made.clear();
    }

    private static View firstRow(RecyclerView list) {
        // A zero spec is MeasureSpec.UNSPECIFIED, and the layout box of 800 by 1200 is what makes
        // the adapter bind rows. Without it, findViewHolderForAdapterPosition returns null and the
        // next line throws.
        list.measure(0, 0);
        list.layout(0, 0, 800, 1200);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /**
     * Drags the list down past the refresh distance and lets go, as a user pulls to refresh. Robolectric
     * runs the spinner's animation but draws no frame, so the animation's end, which drawing reports to
     * the spinner view, is reported here once the animation that the pull started has run.
     */
    private static void pull(SwipeRefreshLayout refresh) throws Exception {
        // The spinner is the child beside the list; a drag brings it to the front.
        View spinner = refresh.getChildAt(refresh.getChildAt(0) instanceof RecyclerView ? 1 : 0);
        // Dropping earlier animations means the check after the gesture sees only an animation
        // that this pull started.
        shadowOf(spinner).clearAnimations();
        // All events share one down time and sit 20 ms apart, so the layout reads them as a single
        // gesture.
        long down = android.os.SystemClock.uptimeMillis();
        // Each y pairs with the action at the same index: down at 100, moves to 130, 300 and 500,
        // then up at 500, a drag of 400 px from where the finger went down.
        float[] ys = {100, 130, 300, 500, 500};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // The x stays at 200 and the meta state at 0; only y and the action change from one
            // event to the next.
            MotionEvent event = MotionEvent.obtain(down, down + 20 * i, actions[i], 200, ys[i], 0);
            refresh.dispatchTouchEvent(event);
            // The event is returned to the pool once dispatched, so each loop pass obtains a fresh
            // one.
            event.recycle();
        }
        // This is read before the looper runs, while the started animation is still listed;
        // without one, no end is reported.
        boolean started = !shadowOf(spinner).getAnimations().isEmpty();
        // Advancing the main looper by 500 ms lets the started animation and any work it posts run
        // before its end is reported.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        if (started) {
            // View.onAnimationEnd is protected, so reflection with setAccessible is the way to
            // call it on the spinner from outside the view.
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(spinner);
        }
    }

    /**
     * Only genre fetches are shadowed here; instrumentedPackages makes Robolectric instrument the
     * Backend.FETCHES package so the shadow takes effect for those classes.
     */
    @Test
    @Config(shadows = Backend.Genres.class, instrumentedPackages = Backend.FETCHES)
    public void withoutConnectionShowsThePanelAndEachPullReloadsOnceItIsBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored after the offline start.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the activity starts offline, shows rltNoConnect and creates no
        // genre fetch, as the next two asserts check.
        shadowOf(cm).setActiveNetworkInfo(null);
        GenresActivity genres = Robolectric.buildActivity(GenresActivity.class).setup().get();
        assertEquals(View.VISIBLE, genres.findViewById(R.id.rltNoConnect).getVisibility());
        assertEquals(0, Backend.Genres.made.size());

        // The network is restored before the pull, so the refresh that the pull triggers finds a
        // connection.
        shadowOf(cm).setActiveNetworkInfo(network);
        SwipeRefreshLayout refresh = genres.findViewById(R.id.refreshmain);
        pull(refresh);
        assertEquals(View.GONE, genres.findViewById(R.id.rltNoConnect).getVisibility());
        // One second of looper time lets the reload started by the pull create its fetch, taking
        // the count from 0 to 1.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, Backend.Genres.made.size());

        // The load fails (an answer that can't be read): the spinner stops and the next pull reloads.
        Backend.Genres.made.get(0).deliver("");
        // A failed answer leaves the empty label reading No data and stops the refresh spinner.
        assertEquals("No data", ((TextView) genres.findViewById(R.id.emptyy)).getText().toString());
        assertFalse(refresh.isRefreshing());
        pull(refresh);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second fetch after the next pull shows that a failed load still leaves the screen able
        // to reload.
        assertEquals(2, Backend.Genres.made.size());
    }

    @Test
    public void unreachableBackendShowsNoData() throws Exception {
        // No shadows are configured, so the screen's own genre fetch runs and Backend.settle gives
        // it 1500 ms to end.
        GenresActivity genres = Robolectric.buildActivity(GenresActivity.class).setup().get();
        assertEquals(View.GONE, genres.findViewById(R.id.rltNoConnect).getVisibility());
        // The ad container layout_ad_detail holds exactly one child once setup has run.
        assertEquals(1, ((android.view.ViewGroup) genres.findViewById(R.id.layout_ad_detail)).getChildCount());
        Backend.settle(1500);
        assertEquals("No data", ((TextView) genres.findViewById(R.id.emptyy)).getText().toString());
    }

    @Test
    @Config(shadows = {Backend.Genres.class, Backend.Lists.class}, instrumentedPackages = Backend.FETCHES)
    public void tappedGenreOpensItsFilms() throws Exception {
        GenresActivity genres = Robolectric.buildActivity(GenresActivity.class).setup().get();
        assertEquals(1, Backend.Genres.made.size());
        // Two genres are delivered with empty images, so the grid gets one item for each, Action
        // first.
        Backend.Genres.made.get(0).deliver("{\"data\":[{\"name\":\"Action\",\"alias\":\"action\",\"image\":\"\"},"
                + "{\"name\":\"Drama\",\"alias\":\"drama\",\"image\":\"\"}]}");
        assertEquals(View.GONE, genres.findViewById(R.id.emptyy).getVisibility());
        RecyclerView grid = genres.findViewById(R.id.gridview_movie);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Tapping position 0 opens Action, whose alias and name show up below as the keyword and
        // title extras.
        firstRow(grid).performClick();

        Intent category = shadowOf(genres).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("action", category.getStringExtra("keyword"));
        assertEquals("Action", category.getStringExtra("title"));
        assertEquals("category", category.getStringExtra("type"));
        // The genre screen passes type "category" and index "9" to the film list.
        assertEquals("9", category.getStringExtra("index"));

        CategoryActivity films = Robolectric.buildActivity(CategoryActivity.class, category).setup().get();
        // Backend.settle(300) lets the category screen start its list fetch before the recorded
        // lists are read.
        Backend.settle(300);
        assertEquals("Action", ((TextView) films.findViewById(R.id.toolbar_title)).getText().toString());
        FetchListData fetch = Backend.Lists.made.get(0);
        SearchInfo asked = Backend.Lists.asked.get(0);
        // A category list goes to the "search" url, with the genre alias as category and an empty
        // keyword.
        assertEquals("search", fetch.url);
        assertEquals("action", asked.getCategory());
        assertEquals("", asked.getKeyword());
        // The film arguments run title, alias, tvshow, trakt, season, as the detail extras checked
        // in the home test show.
        fetch.lstData.add(Backend.film("Harbour Lights", "harbour-lights", "0", "2", "0"));
        // Rows added to lstData reach the grid only once onPostExecute runs on the main thread;
        // the argument is not read here.
        fetch.onPostExecute(null);
        firstRow((RecyclerView) films.findViewById(R.id.gridview_movie)).performClick();
        assertEquals("harbour-lights", shadowOf(films).getNextStartedActivity().getStringExtra("alias"));
    }

    @Test
    @Config(shadows = Backend.Lists.class, instrumentedPackages = Backend.FETCHES)
    public void categoryAsksTheNextPageWhileThereIsMore() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("keyword", "Ada Lane").putExtra("title", "Ada Lane").putExtra("type", "director");
        CategoryActivity films = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        Backend.settle(300);
        // For type director the name is sent as the keyword and "director" as the category.
        assertEquals("Ada Lane", Backend.Lists.asked.get(0).getKeyword());
        assertEquals("director", Backend.Lists.asked.get(0).getCategory());
        FetchListData first = Backend.Lists.made.get(0);
        first.lstData.add(Backend.film("Paper Rivers", "paper-rivers", "0", "4", "0"));
        // checkMore is private on FetchListData, so reflection sets it to true to make the first
        // page report that more follow.
        java.lang.reflect.Field more = FetchListData.class.getDeclaredField("checkMore");
        more.setAccessible(true);
        more.set(first, true);
        first.onPostExecute(null);
        RecyclerView grid = films.findViewById(R.id.gridview_movie);
        // The grid needs a layout before it can scroll; scrollBy(0, 1) then fires its scroll
        // listener, which starts the next page.
        grid.measure(0, 0);
        grid.layout(0, 0, 800, 1200);
        grid.scrollBy(0, 1);
        Backend.settle(300);
        assertEquals(2, Backend.Lists.made.size());
        // The second fetch asks page 2, one past the first page.
        assertEquals(2, Backend.Lists.made.get(1).currentPage);
    }

    @Test
    @Config(shadows = Backend.Lists.class, instrumentedPackages = Backend.FETCHES)
    public void searchAsksTheKeywordAndListsTheFilms() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText field = search.findViewById(R.id.action_search);
        field.setText("orchard");
        // Sending the IME search action runs the search that the keyboard's search key would run.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.settle(300);
        assertEquals("search", Backend.Lists.made.get(0).url);
        assertEquals("orchard", Backend.Lists.asked.get(0).getKeyword());
        // Until results are posted the empty label reads No data.
        assertEquals("No data", ((TextView) search.findViewById(R.id.emptyy)).getText().toString());
        Backend.Lists.made.get(0).lstData.add(Backend.film("The Glass Orchard", "glass-orchard", "0", "5", "0"));
        Backend.Lists.made.get(0).onPostExecute(null);
        assertEquals(View.GONE, search.findViewById(R.id.emptyy).getVisibility());
        firstRow((RecyclerView) search.findViewById(R.id.gridview_movie)).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(DetailNewsActivity.class.getName(), detail.getComponent().getClassName());
        // The detail title is checked only for containing "Orchard", not for being equal to the
        // film's full name.
        assertTrue(detail.getStringExtra("title").contains("Orchard"));
    }
}
