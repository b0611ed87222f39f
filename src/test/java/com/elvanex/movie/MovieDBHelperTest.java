package com.elvanex.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvanex.movie.FetchData.Database.MovieDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MovieDBHelperTest {
    private static Set<String> names(SQLiteDatabase db, String sql) {
        Set<String> names = new HashSet<>();
        // Each name is added to a set, so repeats collapse, and the cursor is closed once read.
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) names.add(c.getString(c.getColumnIndexOrThrow("name")));
        c.close();
        return names;
    }

    @Test
    public void createsEveryTable() {
        // Opening a database that does not exist yet makes the helper create it, so every table
        // listed must be there.
        SQLiteDatabase db = new MovieDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        assertTrue(names(db, "SELECT name FROM sqlite_master WHERE type='table'").containsAll(Arrays.asList(
                "movies", "movie_details", "download", "subtitleoffline", "bookmark_film", "history_film",
                "poster_film", "episode", "genres")));
    }

    @Test
    public void upgradeAddsColumnsAndTablesAndKeepsRows() {
        Context context = RuntimeEnvironment.getApplication();
        // The old database is built by hand with only some columns and tables, plus one row in
        // movie_details and one in download.
        SQLiteDatabase old = context.openOrCreateDatabase("old.db", 0, null);
        old.execSQL("CREATE TABLE movie_details (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, title TEXT,"
                + " favoured INTEGER NOT NULL DEFAULT 0)");
        old.execSQL("CREATE TABLE download (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_download TEXT, title TEXT)");
        old.execSQL("CREATE TABLE bookmark_film (_id INTEGER PRIMARY KEY AUTOINCREMENT, alias TEXT)");
        old.execSQL("INSERT INTO movie_details (id, title, favoured) VALUES ('m1', 'Old film', 1)");
        old.execSQL("INSERT INTO download (id_download, title) VALUES ('7', 'Old download')");
        // Version 31 stored here, opened below at 32, makes the helper upgrade the file rather
        // than create it.
        old.setVersion(31);
        old.close();

        // The four-argument constructor takes the file name and version, so this opens old.db at
        // version 32.
        SQLiteDatabase db = new MovieDBHelper(context, "old.db", null, 32).getWritableDatabase();
        assertTrue(names(db, "PRAGMA table_info(movie_details)").contains("history"));
        assertTrue(names(db, "PRAGMA table_info(download)").contains("imdb"));
        assertTrue(names(db, "SELECT name FROM sqlite_master WHERE type='table'").containsAll(Arrays.asList(
                "subtitleoffline", "bookmark_film", "history_film", "poster_film")));
        Cursor film = db.rawQuery("SELECT title, history FROM movie_details WHERE id = 'm1'", null);
        assertTrue(film.moveToFirst());
        assertEquals("Old film", film.getString(0));
        // The pre-existing row keeps its title and reads 0 in the history column the upgrade
        // added.
        assertEquals(0, film.getInt(1));
        Cursor download = db.rawQuery("SELECT title FROM download WHERE id_download = '7'", null);
        assertTrue(download.moveToFirst());
        assertEquals("Old download", download.getString(0));
    }
}
