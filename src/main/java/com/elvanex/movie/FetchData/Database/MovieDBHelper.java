/*
 * Keeps the app's local SQLite store: it declares the table layout and hands raw SQL to the
 * database for callers. SQLiteOpenHelper opens the file lazily, on the first getWritableDatabase
 * or getReadableDatabase call, which QueryData and GetData make. That call runs onCreate for a new
 * file or onUpgrade when the stored version is below the one passed to the constructor. onCreate
 * and onUpgrade share the four CREATE strings held in fields, so a fresh install and an upgraded
 * one get the same layout for those tables.
 */
package com.elvanex.movie.FetchData.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MovieDBHelper extends SQLiteOpenHelper {
	/**
	 * On open, the helper compares this with the version stored in the file: a new file gets
	 * onCreate and this number, and a file with a lower number gets onUpgrade.
	 */
	private static final int DATABASE_VERSION = 32;
	private static final String DATABASE_NAME = "dbbobby_2.db";
	private static Context appContext;

	/**
	 * With ON CONFLICT REPLACE, inserting a row whose alias and trakt_key match an existing row
	 * deletes the old row first. For example, saving alias "a" with key "k" twice leaves one row,
	 * which has a new _id and a new create_at.
	 */
	final String SQL_CREATE__TABLE_BOOKMARK_FILM = "CREATE TABLE bookmark_film ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "alias  TEXT," + "trakt_key  TEXT,"
			+ "is_show INTEGER NOT NULL DEFAULT 0,"
			+ "trakt_id INTEGER NOT NULL DEFAULT 0,"
			+ "season INTEGER NOT NULL DEFAULT 0,"
			+ "title  TEXT," + "poster  TEXT,"
			+ "create_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP "
			+ "," + "UNIQUE (alias , trakt_key"
			+ ") ON CONFLICT REPLACE )";

	/**
	 * Same columns and replace rule as the bookmark table, kept as a separate table so the two
	 * lists change independently.
	 */
	final String SQL_CREATE__TABLE_HISTORY_FILM = "CREATE TABLE history_film ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "alias  TEXT," + "trakt_key  TEXT,"
			+ "is_show INTEGER NOT NULL DEFAULT 0,"
			+ "trakt_id INTEGER NOT NULL DEFAULT 0,"
			+ "season INTEGER NOT NULL DEFAULT 0,"
			+ "title  TEXT," + "poster  TEXT,"
			+ "create_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP "
			+ "," + "UNIQUE (alias , trakt_key"
			+ ") ON CONFLICT REPLACE )";

	/**
	 * Keyed like the bookmark table, so each alias and trakt_key pair holds at most one poster and
	 * a newer insert overwrites it.
	 */
	final String SQL_CREATE__TABLE_POSTER_FILM = "CREATE TABLE poster_film ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "alias  TEXT," + "trakt_key  TEXT,"
			+ "poster  TEXT,"
			+ "create_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP "
			+ "," + "UNIQUE (alias , trakt_key"
			+ ") ON CONFLICT REPLACE )";


	/**
	 * ON CONFLICT IGNORE keeps the first row for an idsubfile and drops later inserts with the
	 * same value, unlike the REPLACE tables.
	 */
	final String SQL_CREATE__TABLE_SUBTITLE_OFFLINE = "CREATE TABLE subtitleoffline ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "language  TEXT,"
			+ "subtitlename  TEXT,"
			+ "rating  TEXT,"
			+ "subtitleid  TEXT,"
			+ "alias  TEXT,"
			+ "filename  TEXT,"
			+ "idsubfile  TEXT,"
			+ "UNIQUE (idsubfile"
			+ ") ON CONFLICT IGNORE)";

	/**
	 * Uses the fixed file name and DATABASE_VERSION, so upgrade checks run against that number.
	 */
	public MovieDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Lets the caller choose the file, cursor factory and version; with a null factory the
	 * platform's default cursor is used.
	 */
	public MovieDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
						 int version) {
		super(context, name, factory, version);
	}

	/**
	 * For statements that return no rows. Any exception is swallowed, so the caller gets no sign
	 * of whether the statement ran.
	 */
	public void QueryData(String sql) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL(sql);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null when opening or querying throws, so callers must check for null. Otherwise the
	 * caller owns the cursor and closes it.
	 */
	public Cursor GetData(String sql) {
		try {
			SQLiteDatabase db = getReadableDatabase();
			// No selection arguments are bound, so the SQL must arrive complete with its values
			// written in.
			return db.rawQuery(sql, null);
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// UNIQUE(id) with REPLACE means reloading an item with the same id overwrites its row
		// rather than adding a second one.
		db.execSQL("CREATE TABLE movies ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "page  TEXT,"
				+ "poster_path  TEXT,"
				+ "adult  TEXT,"
				+ "overview  TEXT,"
				+ "release_date  TEXT,"
				+ "id  TEXT,"
				+ "original_title  TEXT,"
				+ "original_language  TEXT,"
				+ "title  TEXT,"
				+ "backdrop_path  TEXT,"
				+ "popularity  TEXT,"
				+ "vote_count  TEXT,"
				+ "vote_average  TEXT,"
				+ "favoured INTEGER NOT NULL DEFAULT 0,"
				+ "shown INTEGER NOT NULL DEFAULT 0,"
				+ "downloaded INTEGER NOT NULL DEFAULT 0,"
				+ "mode TEXT," + "pref_lang"
				+ " TEXT," + "pref_adult TEXT,"
				+ "pref_region TEXT,"
				+ "is_movie  TEXT," + "UNIQUE ("
				+ "id) ON CONFLICT REPLACE)");

		db.execSQL("CREATE TABLE favourites_movies ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id  TEXT,"
				+ "is_movie INTEGER NOT NULL DEFAULT 0,"
				+ "traktid INTEGER NOT NULL DEFAULT 0,"
				+ "season INTEGER NOT NULL DEFAULT 0,"
				+ "title  TEXT,"
				+ "poster_path  TEXT," + "UNIQUE ("
				+ "id) ON CONFLICT REPLACE)");

		// The key is the pair, so one genre id can appear under many movies, but a movie holds it
		// only once.
		db.execSQL("CREATE TABLE genres ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "name  TEXT,"
				+ "alias  TEXT,"
				+ "image  TEXT,"
				+ "id_genres  TEXT,"
				+ "movie_id  TEXT ," + "UNIQUE ("
				+ "movie_id , id_genres"
				+ ") ON CONFLICT REPLACE)");

		db.execSQL("CREATE TABLE servers ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "server_id  TEXT,"
				+ "server_name  TEXT,"
				+ "is_master  TEXT,"
				+ "movie_id  TEXT ," + "UNIQUE ("
				+ "movie_id , server_id"
				+ ") ON CONFLICT REPLACE)");


		db.execSQL("CREATE TABLE movie_details ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id  TEXT,"
				+ "imdb_id  TEXT,"
				+ "adult  TEXT,"
				+ "backdrop_path  TEXT,"
				+ "budget  TEXT,"
				+ "homepage  TEXT,"
				+ "original_language  TEXT,"
				+ "original_title  TEXT,"
				+ "overview  TEXT,"
				+ "popularity  TEXT,"
				+ "poster_path  TEXT,"
				+ "release_date  TEXT,"
				+ "revenue  TEXT,"
				+ "runtime  TEXT,"
				+ "status  TEXT,"
				+ "tagline  TEXT,"
				+ "title  TEXT,"
				+ "vote_average  TEXT,"
				+ "vote_count  TEXT,"
				+ "favoured INTEGER NOT NULL DEFAULT 0,"
				+ "history INTEGER NOT NULL DEFAULT 0,"
				+ "shown INTEGER NOT NULL DEFAULT 0,"
				+ "downloaded INTEGER NOT NULL DEFAULT 0,"
				+ "is_movie  TEXT,"
				+ "traktidINTEGER NOT NULL DEFAULT 0, "
				+ "seasonINTEGER NOT NULL DEFAULT 0, "

				+ "UNIQUE (id) ON CONFLICT REPLACE)");


		db.execSQL("CREATE TABLE crew ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "credit_id  TEXT,"
				+ "department  TEXT,"
				+ "id  TEXT," + "job"
				+ "  TEXT," + "name  TEXT,"
				+ "profile_path  TEXT,"
				+ "movie_id  TEXT," + "UNIQUE ("
				+ "credit_id , movie_id"
				+ ") ON CONFLICT REPLACE)");

		db.execSQL("CREATE TABLE people ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "adult  TEXT,"
				+ "biography  TEXT,"
				+ "birthday  TEXT,"
				+ "deathday  TEXT," + "gender"
				+ "  TEXT," + "homepage  TEXT,"
				+ "id  TEXT," + "name"
				+ "  TEXT," + "place_of_birth  TEXT,"
				+ "popularity  TEXT,"
				+ "profile_path  TEXT,"
				+ "UNIQUE (id) ON CONFLICT REPLACE)");

		db.execSQL("CREATE TABLE tv ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "page  TEXT,"
				+ "poster_path  TEXT,"
				+ "overview  TEXT,"
				+ "first_air_date  TEXT,"
				+ "id  TEXT,"
				+ "original_name  TEXT,"
				+ "original_language  TEXT,"
				+ "name  TEXT,"
				+ "backdrop_path  TEXT,"
				+ "popularity  TEXT,"
				+ "vote_count  TEXT,"
				+ "vote_average  TEXT,"
				+ "favoured INTEGER NOT NULL DEFAULT 0,"
				+ "shown INTEGER NOT NULL DEFAULT 0,"
				+ "downloaded INTEGER NOT NULL DEFAULT 0,"
				+ "mode TEXT," + "pref_lang"
				+ " TEXT," + "pref_adult TEXT,"
				+ "pref_region TEXT," + "UNIQUE ("
				+ "id) ON CONFLICT REPLACE)");

		db.execSQL("CREATE TABLE favourites_tv "
				+ "(" + "_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id  TEXT," + "UNIQUE ("
				+ "id) ON CONFLICT REPLACE)");

		db.execSQL("CREATE TABLE episode ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "episode_id  TEXT,"
				+ "episode_image  TEXT,"
				+ "episode_name  TEXT,"
				+ "server_name  TEXT,"
				+ "is_web  TEXT,"
				+ "server_alias  TEXT,"
				+ "did  TEXT,"
				+ "streaming  TEXT,"
				+ "movie_id  TEXT,"
				+ "imdb  TEXT,"
				+ "UNIQUE (episode_id , "
				+ "movie_id) ON CONFLICT REPLACE)");

		db.execSQL("CREATE TABLE download ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id_download  TEXT,"
				+ "status  TEXT,"
				+ "total_bytes  TEXT,"
				+ "file_path  TEXT,"
				+ "title  TEXT,"
				+ "thumb  TEXT,"
				+ "serial_id  TEXT,"
				+ "source  TEXT,"
				+ "episode_alias  TEXT,"
				+ "episode_id  TEXT,"
				+ "imdb  TEXT,"
				+ "UNIQUE (id_download"
				+ ") ON CONFLICT REPLACE)");

		// Keyed on id_old alone, so each id_old holds a single row and a later insert with the
		// same id_old replaces it.
		db.execSQL("CREATE TABLE "
				+ "similar_movies "
				+ "("
				+ "_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id_old"
				+ "  TEXT,"
				+ "page"
				+ "  TEXT,"
				+ "poster_path"
				+ "  TEXT,"
				+ "adult"
				+ "  TEXT,"
				+ "overview"
				+ "  TEXT,"
				+ "release_date"
				+ "  TEXT,"
				+ "id"
				+ "  TEXT,"
				+ "original_title"
				+ "  TEXT,"
				+ "original_language"
				+ "  TEXT,"
				+ "title"
				+ "  TEXT,"
				+ "backdrop_path"
				+ "  TEXT,"
				+ "popularity"
				+ "  TEXT,"
				+ "vote_count"
				+ "  TEXT,"
				+ "vote_average"
				+ "  TEXT,"
				+ "favoured"
				+ " INTEGER NOT NULL DEFAULT 0,"
				+ "shown INTEGER NOT NULL DEFAULT 0,"
				+ "downloaded INTEGER NOT NULL DEFAULT 0,"
				+ "UNIQUE (id_old"
				+ ") ON CONFLICT REPLACE)");



		// Created from the shared string so the table matches the one onUpgrade rebuilds.
		db.execSQL(SQL_CREATE__TABLE_SUBTITLE_OFFLINE);


		db.execSQL("CREATE TABLE history_movies ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id  TEXT," + "UNIQUE ("
				+ "id) ON CONFLICT REPLACE)");

		// On a new file the drop finds nothing. It only guarantees that the CREATE which follows
		// cannot fail on an existing table.
		db.execSQL("DROP TABLE IF EXISTS bookmark_film");
		db.execSQL(SQL_CREATE__TABLE_BOOKMARK_FILM);

		db.execSQL("DROP TABLE IF EXISTS history_film");
		db.execSQL(SQL_CREATE__TABLE_HISTORY_FILM);

		db.execSQL("DROP TABLE IF EXISTS poster_film");
		db.execSQL(SQL_CREATE__TABLE_POSTER_FILM);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
		// All the steps below run only when the new version is above the stored one.
		if (currentVersion > oldVersion) {


			// add history column to movie_details
			try {
				// ALTER ADD COLUMN throws if the column is already there, so on a file that
				// already has history the error is caught and the next step still runs.
				db.execSQL("ALTER TABLE movie_details"
						+ " ADD COLUMN history"
						+ " INTEGER NOT NULL DEFAULT 0 ");
			} catch (Exception e) {
			}

			try {
				db.execSQL("ALTER TABLE download"
						+ " ADD COLUMN imdb" + " TEXT ");
			} catch (Exception e) {
			}

			try {
				// Dropping and recreating discards every saved subtitle row, unlike the ALTER
				// steps, which keep existing data.
				db.execSQL("DROP TABLE IF EXISTS subtitleoffline");
				db.execSQL(SQL_CREATE__TABLE_SUBTITLE_OFFLINE);
			} catch (Exception e) {
			}


			// each table on its own, so that one kept from an older version leaves the others made
			try {
				// These CREATE statements have no IF NOT EXISTS, so for a table that is already
				// present the call throws and the catch leaves that table's rows as they were.
				db.execSQL(SQL_CREATE__TABLE_BOOKMARK_FILM);
			} catch (Exception e) {
			}
			try {
				db.execSQL(SQL_CREATE__TABLE_HISTORY_FILM);
			} catch (Exception e) {
			}
			try {
				db.execSQL(SQL_CREATE__TABLE_POSTER_FILM);
			} catch (Exception e) {
			}


		}
	}

}
