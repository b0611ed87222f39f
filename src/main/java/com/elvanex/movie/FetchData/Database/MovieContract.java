package com.elvanex.movie.FetchData.Database;

import android.net.Uri;

public class MovieContract {
    public static final String CONTENT_AUTHORITY = "com.elvanex.movie";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final class Download {
        public static final String TABLE_NAME = "download";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();

        /**
         * Gives the table's URI itself, with no row id appended.
         */
        public static Uri buildDownloadUri() {
            return CONTENT_URI;
        }
    }
}
