/*
 * Robolectric tests of the adapters for similar films and stream servers, and of the bookmark and
 * history tables, each run against its own HomeActivity. An adapter is checked by laying out a
 * real RecyclerView, reading its first holder and tapping it to see the listener receive the
 * position. The model tests write rows through the models and read them back with cursors. They
 * cover matching by alias or Trakt id, rows that have neither, bulk inserts carrying null fields,
 * and clearing synced rows while local ones stay.
 */
package com.elvanex.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvanex.movie.Adapter.SimilarMovieArrayAdapter;
import com.elvanex.movie.Adapter.StreamAdapter;
import com.elvanex.movie.FetchData.Database.BookmarkModel;
import com.elvanex.movie.FetchData.Database.HistoryModel;
import com.elvanex.movie.FetchData.Database.MovieBaseInfo;
import com.elvanex.movie.FetchData.Database.MovieDBHelper;
import com.elvanex.movie.Utils.ViewHolderUtil;
import com.elvanex.movie.View.Activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdaptersAndModelsTest {
    /**
     * JUnit makes a new instance for each test method, so each test builds a fresh HomeActivity.
     */
    private final Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

    /**
     * Measuring the list and laying it out at 800 by 1200 makes it create and bind holders.
     * Without this, findViewHolderForAdapterPosition returns null.
     */
    private RecyclerView.ViewHolder first(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        list.measure(0, 0);
        list.layout(0, 0, 800, 1200);
        return list.findViewHolderForAdapterPosition(0);
    }

    /**
     * The view found under the id must be a TextView, or the cast throws.
     */
    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void similarAndStreamAdaptersBindTheirRowsAndReportTaps() {
        // A one-element array lets the anonymous listener record the tapped position; -1 means no
        // tap yet.
        final int[] tapped = {-1};
        ViewHolderUtil.SetOnClickListener listener = new ViewHolderUtil.SetOnClickListener() {
            @Override
            public void onItemClick(int position) {
                tapped[0] = position;
            }
        };
        SimilarMovieArrayAdapter similar = new SimilarMovieArrayAdapter(new ArrayList<>(Arrays.asList(
                new MovieBaseInfo("paper-rivers", "0", "4", "0", "Paper Rivers", "https://img.example/p.jpg"),
                new MovieBaseInfo("salt-archive", "1", "103", "2", "The Salt Archive", ""))), activity);
        similar.setOnClickListener(listener);
        RecyclerView.ViewHolder row = first(similar);
        assertEquals("Paper Rivers", text(row, R.id.name));
        row.itemView.performClick();
        assertEquals(0, tapped[0]);
        // the row, showing its poster, is bound again to a movie without a cover: it shows the default
        ImageView poster = row.itemView.findViewById(R.id.similar_movie_poster);
        // A different image is set first so the check below proves that the rebind replaces it.
        poster.setImageResource(R.drawable.trakt);
        ((RecyclerView.Adapter) similar).bindViewHolder(row, 1);
        assertEquals("The Salt Archive", text(row, R.id.name));
        // getCreatedFromResId reports which resource the poster's drawable was made from.
        assertEquals(R.drawable.default_movie, shadowOf(poster.getDrawable()).getCreatedFromResId());

        // These are the columns the stream adapter reads from a server cursor.
        MatrixCursor servers = new MatrixCursor(new String[]{"_id", "server_id", "is_master", "movie_id", "server_name", "speed"});
        servers.addRow(new Object[]{1, "s1", "true", "m", "Server One", 3});
        StreamAdapter stream = new StreamAdapter(servers);
        stream.setOnClickListener(listener);
        tapped[0] = -1;
        row = first(stream);
        assertEquals("\u25e6 Server One", text(row, R.id.stream_name));
        // A check mark is expected for this server, whose is_master is "true".
        assertEquals("\u2713", text(row, R.id.stream_cast_info));
        row.itemView.performClick();
        assertEquals(0, tapped[0]);
    }

    @Test
    public void bookmarksMatchByAliasOrTraktKey() {
        BookmarkModel bookmarks = new BookmarkModel(activity);
        bookmarks.addBookmark(new MovieBaseInfo("", "1", "101", "2", "Northern Line - Season 2", ""));
        bookmarks.addBookmark(new MovieBaseInfo("paper-rivers", "0", "4", "0", "Paper Rivers", ""));
        // found by its alias, updated to the Trakt ids the detail gives
        assertTrue(bookmarks.updateBookmark(new MovieBaseInfo("paper-rivers", "0", "44", "0", "", "p.jpg")));
        // The lookup uses the alias alone, with every Trakt id at 0.
        Cursor updated = bookmarks.getBookmarkByMovieInfo(new MovieBaseInfo("paper-rivers", "0", "0", "0", "", ""));
        // The Trakt id stored as 4 now reads 44.
        assertEquals(44, updated.getInt(updated.getColumnIndexOrThrow("trakt_id")));
        // a Trakt row without alias is found by its key and gets the alias
        assertTrue(bookmarks.updateBookmark(new MovieBaseInfo("northern-line", "1", "101", "2", "", "")));
        // The show row, added without an alias, can now be found by the alias the update gave it.
        assertEquals(1, bookmarks.getBookmarkByMovieInfo(new MovieBaseInfo("northern-line", "1", "0", "0", "", "")).getCount());
        // no alias and no Trakt id: nothing to update or delete
        assertFalse(bookmarks.updateBookmark(new MovieBaseInfo("", "0", "0", "0", "", "")));
        assertFalse(bookmarks.deleteBookmark(new MovieBaseInfo("", "0", "0", "0", "", "")));
        // Both rows survive the two failed calls.
        assertEquals(2, bookmarks.getListBookmark().getCount());

        // With no alias, the Trakt fields alone find and delete the show row.
        assertTrue(bookmarks.deleteBookmark(new MovieBaseInfo("", "1", "101", "2", "", "")));
        assertEquals(1, bookmarks.getListBookmark().getCount());
        assertTrue(bookmarks.deleteBookmark(new MovieBaseInfo("paper-rivers", "0", "0", "0", "", "")));
        assertEquals(0, bookmarks.getListBookmark().getCount());

        // a Trakt row without alias, poster or season
        assertTrue(bookmarks.insertMultiBookmark(new ArrayList<>(Arrays.asList(
                new MovieBaseInfo(null, "0", "7", null, "Harbour Lights", null)))));
        Cursor synced = bookmarks.getListBookmark();
        assertEquals("Harbour Lights", synced.getString(synced.getColumnIndexOrThrow("title")));
        // The null season is read back as 0.
        assertEquals(0, synced.getInt(synced.getColumnIndexOrThrow("season")));
    }

    @Test
    public void historyKeepsOneRowAFilmAndLocalRowsSurviveTheTraktClear() {
        HistoryModel history = new HistoryModel(activity);
        history.addHistory(new MovieBaseInfo("paper-rivers", "0", "4", "0", "Paper Rivers", ""));
        history.addHistory(new MovieBaseInfo("paper-rivers", "0", "4", "0", "Paper Rivers", "p.jpg"));
        history.addHistory(new MovieBaseInfo("local-only", "0", "0", "0", "Local Only", ""));
        // The second add for paper-rivers adds no row, so three adds leave two rows.
        assertEquals(2, history.getListHistory().getCount());

        // This MovieBaseInfo is built with seven arguments, the last one null.
        assertTrue(history.insertMultiHistory(new ArrayList<>(Arrays.asList(
                new MovieBaseInfo("", "1", "102", "2", "Kitchen Republic - Season 2", "", null)))));
        Cursor show = history.getListHistoryByType("1");
        // A synced row's create_at ends in "Z", the ISO 8601 mark for UTC.
        assertTrue(show.getString(show.getColumnIndexOrThrow("create_at")).endsWith("Z"));

        assertTrue(history.deleteHistoryLocal());
        Cursor left = history.getListHistory();
        // Only "Local Only", whose Trakt id is 0, is left, so the rows carrying a Trakt id were
        // removed.
        assertEquals(1, left.getCount());
        assertEquals("Local Only", left.getString(left.getColumnIndexOrThrow("title")));
        assertTrue(history.deleteAll("0"));
        // deleteAll reports true when it removed film rows and false when none were left to
        // remove.
        assertFalse(history.deleteAll("0"));

        // a film without alias or Trakt id is added beside the others, not in place of them
        history.addHistory(new MovieBaseInfo("local-only", "0", "0", "0", "Local Only", ""));
        history.addHistory(new MovieBaseInfo("", "0", "0", "0", "No Alias", ""));
        // The row without alias or Trakt id is added beside "Local Only", so the count is two.
        assertEquals(2, history.getListHistory().getCount());
        // the migration removes an old row by its id, and no row for an id too short to be one
        MovieDBHelper db = new MovieDBHelper(activity);
        // Two old rows are written straight into movie_details for deleteOldHistory to find.
        db.QueryData("INSERT INTO movie_details (id, title) VALUES ('old-film-1', 'Old'), ('old-film-2', 'Older')");
        history.deleteOldHistory(new MovieBaseInfo("old-film-1", "0", "0", "0", "", ""));
        history.deleteOldHistory(new MovieBaseInfo("o", "0", "0", "0", "", ""));
        // One row remains, so only old-film-1 was removed and the call with "o" removed nothing.
        assertEquals(1, db.GetData("SELECT * FROM movie_details").getCount());
    }
}
