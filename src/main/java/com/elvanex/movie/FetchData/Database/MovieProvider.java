/*
 * Maps the one download URI to its table and forwards query, insert, update and delete to
 * MovieDBHelper's databases, which are opened on demand. Every operation first checks the URI
 * through table, so any other URI, including a row URI, throws UnsupportedOperationException.
 * Changes that touch a row notify observers of the URI, and query cursors are registered on it, so
 * open lists learn of each change.
 */
package com.elvanex.movie.FetchData.Database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/** Serves MovieDBHelper's download table at MovieContract.Download.CONTENT_URI. */
public class MovieProvider extends ContentProvider {
    private static final int DOWNLOAD = 100;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the exact path "download" matches; "download/5" has no pattern and falls to
        // NO_MATCH.
        MATCHER.addURI(MovieContract.CONTENT_AUTHORITY, MovieContract.Download.TABLE_NAME, DOWNLOAD);
    }

    private MovieDBHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new MovieDBHelper(getContext());
        return true;
    }

    private String table(Uri uri) {
        if (MATCHER.match(uri) != DOWNLOAD) throw new UnsupportedOperationException("Unknown uri: " + uri);
        return MovieContract.Download.TABLE_NAME;
    }

    private void changed(Uri uri, int count) {
        // A count of 0 sends no notification, so an update or delete that matches nothing leaves
        // observers idle.
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = dbHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // e.g. "vnd.android.cursor.dir/com.elvanex.movie.download".
        return "vnd.android.cursor.dir/" + MovieContract.CONTENT_AUTHORITY + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = dbHelper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, which notifies no one and yields a URI
        // ending in "/-1".
        changed(uri, id > 0 ? 1 : 0);
        return uri.buildUpon().appendPath(String.valueOf(id)).build();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        changed(uri, count);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        changed(uri, count);
        return count;
    }
}
