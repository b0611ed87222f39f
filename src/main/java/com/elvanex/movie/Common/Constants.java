package com.elvanex.movie.Common;

public class Constants {
    /** The download table's columns in the order whose indexes DownloadActivity and DownloadListAdapter read. */
    public static final String[] DOWNLOAD_COLUMNS = {
            "_id",            // 0
            "id_download",    // 1
            "title",          // 2
            "file_path",      // 3
            "status",         // 4
            "total_bytes",    // 5
            "thumb",          // 6
            "episode_alias",  // 7 the film's alias
            "serial_id",      // 8
            "episode_id",     // 9 the film's id
            "source",         // 10
            "imdb"            // 11
    };
}
