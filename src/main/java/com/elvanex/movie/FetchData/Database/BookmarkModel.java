/*
 * Stores the app's bookmarks in the bookmark_film table through a MovieDBHelper and returns them
 * as cursors. Rows are matched either by alias or by a trakt_key that genTraktKey builds from the
 * show flag, Trakt id and season, and the add, update and delete methods all use that same key.
 * Both single and batch inserts fill create_at with the given value or the current UTC time, and
 * the list queries sort on that column. mirgateBookmark copies favoured rows from movie_details
 * into this table, and deleteLogout also empties history_film.
 */
package com.elvanex.movie.FetchData.Database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class BookmarkModel {
   
    /**
     * Writable handle that each write method fetches again from dbHelper; this class never closes
     * it.
     */
    private SQLiteDatabase db;
    /**
     * Static, so each new BookmarkModel replaces the helper used by every instance of this class.
     */
    public static MovieDBHelper dbHelper;

    /**
     * The helper is given the application context rather than the Activity itself.
     */
    public BookmarkModel(Activity activity) {
        dbHelper = new MovieDBHelper(activity.getApplicationContext());
    }

    /**
     * String.valueOf turns a null alias into the text "null", which sqlEscapeString quotes, so
     * such a call matches only a row holding that text. The cursor is left on its first row if
     * there is one, and the caller must close it.
     */
    public Cursor getBookmarkByMovieInfo(MovieBaseInfo infor){
        String idApi  = infor.getAlias();
        String sql = "SELECT * FROM bookmark_film WHERE alias = "+DatabaseUtils.sqlEscapeString(String.valueOf(idApi)) +" ;";
        Cursor data = dbHelper.GetData(sql);
        if(data != null){
            
            data.moveToFirst();
           
        }
        return  data;




    }

    /**
     * Each row of the result that can't be read is logged and skipped; continue inside a do-while
     * jumps to the moveToNext test, so the loop still advances. Rows are inserted through
     * addBookmark, and insert failures are ignored.
     */
    public void mirgateBookmark(){

        Cursor dataCursor_favoured = dbHelper.GetData("SELECT * FROM movie_details WHERE favoured = 1 ;");


        if(dataCursor_favoured.moveToFirst()){
            do {
                MovieBaseInfo movieBaseInfo = null;

                try{
                    String id = dataCursor_favoured.getString(dataCursor_favoured.getColumnIndexOrThrow("id"));
                    String isMovie = dataCursor_favoured.getString(dataCursor_favoured.getColumnIndexOrThrow("is_movie"));
                    String title = dataCursor_favoured.getString(dataCursor_favoured.getColumnIndexOrThrow("title"));
                    String posterPath = dataCursor_favoured.getString(dataCursor_favoured.getColumnIndexOrThrow("poster_path"));

                    // The second constructor argument is "1" when is_movie contains "true" and "0"
                    // otherwise; the next two are always "0".
                    if(isMovie.contains("true")){
                        movieBaseInfo = new MovieBaseInfo(id,"1","0","0",title,posterPath);
                    }else {
                        movieBaseInfo = new MovieBaseInfo(id,"0","0","0",title,posterPath);
                    }
                }catch (Exception ex){
                    Log.e("Error",ex.getMessage());
                    continue;
                }
                try{
                    boolean addFavoured = this.addBookmark(movieBaseInfo);
                }catch (Exception e){

                }

            }while (dataCursor_favoured.moveToNext()==true);

        }
        dataCursor_favoured.close();
    }
    /**
     * Oldest first, on create_at; the cursor is on its first row and the caller closes it.
     */
    public Cursor getListBookmarkSync() {
         String sql = "SELECT * FROM bookmark_film ORDER BY create_at ASC ;";
        Cursor data = dbHelper.GetData(sql);

        if(data != null){

            data.moveToFirst();

        }
        return data;

    }
    /**
     * Newest first, on create_at; the cursor is on its first row and the caller closes it.
     */
    public Cursor getListBookmark() {
         String sql = "SELECT * FROM bookmark_film ORDER BY create_at DESC  ;";
        Cursor data = dbHelper.GetData(sql);

        if(data != null){

            data.moveToFirst();

        }
        return data;
    }
    /**
     * Filters on the is_show text, quoted by sqlEscapeString, and logs the whole result before
     * returning it on its first row.
     */
    public Cursor getListBookmarkByType(String isShow) {
        String sql = "SELECT * FROM bookmark_film WHERE is_show = "+DatabaseUtils.sqlEscapeString(String.valueOf(isShow))+"  ORDER BY create_at DESC ;";
        Cursor data = dbHelper.GetData(sql);

        if(data != null){

            data.moveToFirst();

        }
        Log.e("DataBookmark",DatabaseUtils.dumpCursorToString(data));
        return data;
    }
    /**
     * Joins show flag, Trakt id and season with no separator; for example "1", "550" and "2" give
     * "15502". A null part appears as "null".
     */
    public String genTraktKey(MovieBaseInfo mInfo){
        String key = mInfo.getTvshow() +mInfo.getTrakt()+mInfo.getSeason();
         return key;
    }
    /**
     * Builds an OR clause from the alias, used only when longer than one character, and the Trakt
     * key, used only when getTrakt parses to more than 0. getTrakt must hold an integer string,
     * because parseInt runs outside the try. Example: alias "abc", show "1", Trakt "550", season
     * "2" give alias = 'abc' OR trakt_key= '15502'. Returns true when at least one row was
     * removed.
     */
    public boolean deleteBookmark(MovieBaseInfo mInfo) {
        db=dbHelper.getWritableDatabase();
        String idApi  = mInfo.getAlias();
        String key =  this.genTraktKey(mInfo);
        String clauses ="";

        if(idApi!=null && idApi.length() > 1){
            clauses  = "alias = " + DatabaseUtils.sqlEscapeString(mInfo.getAlias());
        }

        if(Integer.parseInt(mInfo.getTrakt())>0){
            // Any alias clause already set is longer than five characters, so this test only asks
            // whether the alias part exists.
            if(clauses.length()>5){
                clauses += " OR trakt_key= " + DatabaseUtils.sqlEscapeString(key);
            }else {
                clauses  = "trakt_key= " + DatabaseUtils.sqlEscapeString(key);
            }
        }
        // neither an alias nor a Trakt id: no row is this one
        if(clauses.isEmpty()){
            return false;
        }
        try {
            db=dbHelper.getWritableDatabase();
            int countDeleted = db.delete("bookmark_film",clauses, null);
            if(countDeleted > 0){
                return true;
            }

        } catch (Exception e) {
            Log.e("Error DB",e.getMessage());
        }
        return false;
    }

    /**
     * First, for a non-empty alias, rewrites the Trakt fields and poster of rows with that alias
     * and returns true if any changed. Otherwise, when the Trakt id is above 0, rows with the same
     * trakt_key get the alias and poster. values still holds the first step's entries if that step
     * ran, so those columns are written again there. Returns false when neither step changes a
     * row.
     */
    public boolean updateBookmark(MovieBaseInfo mInfo) {

        final ContentValues values = new ContentValues();
        String key = mInfo.getTvshow() +mInfo.getTrakt()+mInfo.getSeason();
        String idApi = mInfo.getAlias();
        db=dbHelper.getWritableDatabase();
        if(idApi!=null  && mInfo.getAlias().length() > 0){
            values.put("trakt_key", key);
            values.put("is_show", mInfo.getTvshow());
            values.put("trakt_id", mInfo.getTrakt());
            values.put("season", mInfo.getSeason());
            values.put("poster", mInfo.getCover());
            long idx  =db.update("bookmark_film",values, "alias = ?",new String[] { mInfo.getAlias() });
            if(idx > 0){
                return true;
            }
        }
        if(Integer.parseInt(mInfo.getTrakt())<=0){
            return false;
        }
        values.put("alias", mInfo.getAlias());
        values.put("poster", mInfo.getCover());
        long idx  =db.update("bookmark_film",values, "trakt_key = ?",new String[] { key });
        if(idx > 0){
            return true;
        }
        return false;

    }
    /**
     * create_at is kept as given only when longer than five characters; otherwise the current time
     * is written in UTC with the fixed pattern below. Because the pattern is fixed-width with the
     * largest unit first, text order matches time order for the create_at sorts. insert returns -1
     * on failure and exceptions are logged, so the result is true only for a positive row id.
     */
    public  boolean   addBookmark(MovieBaseInfo mInfo) {

        String keyTrakt = this.genTraktKey(mInfo);
        final ContentValues values = new ContentValues();
        values.put("alias", mInfo.getAlias());
        values.put("trakt_key", keyTrakt);
        values.put("is_show", mInfo.getTvshow());
        values.put("trakt_id", mInfo.getTrakt());
        values.put("season", mInfo.getSeason());
        values.put("title", mInfo.getTitle());
        values.put("poster", mInfo.getCover());

        String createAt = mInfo.getCreateAt();

        long lastInsertId =0;
        db=dbHelper.getWritableDatabase();
        if(createAt==null || !(mInfo.getCreateAt().length() > 5)){
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            String gtmTime = f.format(new Date());
            values.put("create_at", gtmTime);
        }else{
            try {
                values.put("create_at", mInfo.getCreateAt());
            }catch (Exception e){

            }
        }
        try {
            db=dbHelper.getWritableDatabase();

            lastInsertId=db.insert("bookmark_film", null, values);
        } catch (Exception e) {
            Log.e("Error DB",e.getMessage());
        }
        return lastInsertId>0;

    }


    /**
     * Inserts the whole list in one transaction with one compiled statement, cleared before each
     * row. bindString rejects null, so show flag, Trakt id and title must be set. An exception
     * leaves the transaction unmarked, so endTransaction rolls back every row and the exception
     * reaches the caller. The result reflects only the last executeInsert, and an empty list
     * returns false.
     */
    public boolean insertMultiBookmark(ArrayList<MovieBaseInfo> movieInfors) {

        db=dbHelper.getWritableDatabase();
        db=dbHelper.getWritableDatabase();

        SQLiteStatement st =  db.compileStatement("INSERT INTO bookmark_film(`alias`,`trakt_key`,`is_show`,`trakt_id`,`season`,`title`,`poster`,`create_at`) VALUES(?,?,?,?,?,?,?,?)");
        long code=0;
        db.beginTransaction();
        try {
            for (MovieBaseInfo item : movieInfors) {
                String keyTrakt =  this.genTraktKey(item);
                String createAt = "";
                if(item.getCreateAt()==null || !(item.getCreateAt().length() > 5)){
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    f.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String gtmTime = f.format(new Date());
                    createAt = gtmTime;
                }else{
                    try {
                        createAt = item.getCreateAt();
                    }catch (Exception e){

                    }
                }
                st.clearBindings();
                // an absent alias or poster is stored as NULL, an absent season as the column's 0
                DatabaseUtils.bindObjectToProgram(st, 1, item.getAlias());
                st.bindString(2, keyTrakt);
                st.bindString(3, item.getTvshow());
                st.bindString(4, item.getTrakt());
                st.bindString(5, item.getSeason() == null ? "0" : item.getSeason());
                st.bindString(6, item.getTitle());
                DatabaseUtils.bindObjectToProgram(st, 7, item.getCover());
                st.bindString(8, createAt);
                code=st.executeInsert();
            }
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
            st.close();
        }
        return code > 0;
    }

    /**
     * Removes rows whose trakt_id is not 0 and keeps those with 0. Returns true when at least one
     * row went; errors give false.
     */
    public boolean deleteBookmarkLocal() {

        try {
            db = dbHelper.getWritableDatabase();
            int deleteCount = db.delete("bookmark_film", "trakt_id != 0", null);
            if (deleteCount > 0) {
                return true;
            }

        } catch (Exception ex) {
            return false;
        }
        return false;
    }
    /**
     * An empty where clause removes every row of both tables. Only the history_film count decides
     * the result, so an empty history gives false even when bookmarks were deleted.
     */
    public boolean deleteLogout(){

        db=dbHelper.getWritableDatabase();
        try {
            db=dbHelper.getWritableDatabase();

            db.delete("bookmark_film","", null);
            int countDeleted = db.delete("history_film","", null);
            if(countDeleted > 0){
                return true;
            }

        } catch (Exception e) {
            Log.e("Error DB",e.getMessage());
        }
        return false;
    }
}
