/*
 * Keeps viewing history in history_film with the same alias and trakt_key matching as bookmarks,
 * and also writes bookmark_film rows during migration. addHistory deletes matching entries before
 * inserting, so an item appears once with the newest create_at, while addHistorySync and
 * insertMultiHistory insert as given. Migration runs in two steps: mirgateOldDBBookmarkHisotry
 * collects the ids of movie_details rows flagged as history or favoured and hands the open cursor
 * to getTraktBookmarkLocal. That method posts the ids to a server, pairs each returned Trakt entry
 * with the cursor row at the same position, writes bookmarks and history, and deletes the old
 * rows. Several writes close the database after use, and the next getWritableDatabase call reopens
 * it.
 */
package com.elvanex.movie.FetchData.Database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvanex.movie.Data.TraktLocal;
import com.elvanex.movie.Utils.Utility;
import com.elvanex.movie.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryModel {
   
    /**
     * Writable handle fetched again by each write method; several of them close it afterwards.
     */
    private SQLiteDatabase db;
    /**
     * Static, so each new HistoryModel replaces the helper used by every instance of this class.
     */
    public static MovieDBHelper dbHelper;

    public HistoryModel(Activity activity) {
        dbHelper = new MovieDBHelper(activity.getApplicationContext());
    }

    /**
     * A null alias is matched as the quoted text "null". The cursor is left on its first row and
     * the caller must close it.
     */
    public Cursor getHistoryByMovieInfo(MovieBaseInfo infor){
        String idApi  = infor.getAlias();
        String sql = "SELECT * FROM history_film WHERE alias = "+DatabaseUtils.sqlEscapeString(String.valueOf(idApi)) +" ;";
        Cursor data = dbHelper.GetData(sql);
        data.moveToFirst();
        return  data;




    }
    /**
     * Oldest first; the caller closes the cursor.
     */
    public Cursor getListHistorySync() {
         String sql = "SELECT * FROM history_film ORDER BY create_at ASC ;";
        Cursor data = dbHelper.GetData(sql);
        data.moveToFirst();
        return data;

    }
    /**
     * Newest first, which puts the entry most recently written by addHistory at the top.
     */
    public Cursor getListHistory() {
         String sql = "SELECT * FROM history_film ORDER BY create_at DESC ;";
        Cursor data = dbHelper.GetData(sql);
        data.moveToFirst();
        return data;
    }
    /**
     * Filters on the quoted is_show text, newest first.
     */
    public Cursor getListHistoryByType(String isShow) {
        String sql = "SELECT * FROM history_film WHERE is_show = "+DatabaseUtils.sqlEscapeString(String.valueOf(isShow))+"  ORDER BY create_at DESC ;";
        Cursor data = dbHelper.GetData(sql);
        data.moveToFirst();
        return data;
    }
    /**
     * Gives the same key as for bookmarks, so one item's rows in both tables share it; for example
     * "0", "77" and "0" give "0770".
     */
    public String genTraktKey(MovieBaseInfo mInfo){
        String key = mInfo.getTvshow() +mInfo.getTrakt()+mInfo.getSeason();
         return key;
    }
    /**
     * Uses the same clause rules as bookmark deletion: the alias must be longer than one
     * character, and the Trakt key is used only when getTrakt parses to more than 0. parseInt runs
     * outside the try. The database is closed after the delete.
     */
    public boolean deleteHistory(MovieBaseInfo mInfo) {
        String idApi  = mInfo.getAlias();
        String key =  this.genTraktKey(mInfo);

        String clauses ="";

        if(idApi!=null && idApi.length() > 1){
            clauses  = "alias= " + DatabaseUtils.sqlEscapeString(mInfo.getAlias());
        }

        if(Integer.parseInt(mInfo.getTrakt())>0){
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
            int countDeleted = db.delete("history_film",clauses, null);
            db.close();
            if(countDeleted > 0){
                return true;
            }
        } catch (Exception e) {
            Log.e("Error DB",e.getMessage());
        }
        return false;
    }
    /**
     * The delete first means a repeated view replaces the old entry instead of adding a second
     * one, and the new create_at moves the item back to the top. create_at is the given text when
     * longer than five characters, or else the current UTC time. Returns true for a positive row
     * id.
     */
    public  boolean  addHistory(MovieBaseInfo mInfo) {


        deleteHistory(mInfo);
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
            lastInsertId=db.insert("history_film", null, values);
            db.close();
        } catch (Exception e) {
            Log.e("Error DB",e.getMessage());
        }
        return lastInsertId>0;

    }
    /**
     * Same insert as addHistory but without the prior delete, so existing rows with the same alias
     * or key stay and duplicates can appear.
     */
    public  boolean  addHistorySync(MovieBaseInfo mInfo) {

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
            lastInsertId=db.insert("history_film", null, values);
            db.close();
        } catch (Exception e) {
            Log.e("Error DB",e.getMessage());
        }
        return lastInsertId>0;

    }
    /**
     * ids is the comma-joined id list, and dataCursor_favoured must be the migration query's
     * cursor, which this method now owns. Both listeners close it. Each call builds a new request
     * queue and sends one POST.
     */
    public void getTraktBookmarkLocal(final Context mContext, final String ids, final Cursor dataCursor_favoured){
        final String requestTag = "getTrakt";
        String url = Utils.getUrlDecrypt(mContext)+"2.4.3/"+ requestTag;

        RequestQueue queue = Volley.newRequestQueue(mContext);
        StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Holds the server entries in response order, each with Trakt id, show flag and
                // season.
                final ArrayList<TraktLocal> dataTraktLocal = new ArrayList();
                try {

                    JSONObject result = new JSONObject(response);
                    JSONArray data = result.getJSONArray("data");

                    for (int j = 0; j < data.length(); j++) {
                        JSONObject item = data.getJSONObject(j);
                        TraktLocal itemTrakt = new TraktLocal(item.getInt("traktId"),item.getBoolean("show"),item.getInt("season"));
                        dataTraktLocal.add(itemTrakt);

                    }
                    // i walks dataTraktLocal in step with the cursor, so the i-th row takes the
                    // i-th entry and the server must answer in the order the ids were sent. With
                    // fewer entries, get(i) throws inside the inner try, and that row is logged
                    // and skipped while i still advances.
                    int i =0;
                    if(dataCursor_favoured.moveToFirst()){
                        do {
                            MovieBaseInfo infor = null;
                            try{

                                String id = dataCursor_favoured.getString(dataCursor_favoured.getColumnIndexOrThrow("id"));
                                String isMovie = dataCursor_favoured.getString(dataCursor_favoured.getColumnIndexOrThrow("is_movie"));
                                String title = dataCursor_favoured.getString(dataCursor_favoured.getColumnIndexOrThrow("title"));
                                String posterPath = dataCursor_favoured.getString(dataCursor_favoured.getColumnIndexOrThrow("poster_path"));
                                String trakId = String.valueOf(dataTraktLocal.get(i).getTraktId());
                                String season = String.valueOf(dataTraktLocal.get(i).getSeason());

                                if(isMovie.contains("true")){
                                    infor = new MovieBaseInfo(id,"1", trakId, season ,title,posterPath);
                                }else {
                                    infor = new MovieBaseInfo(id,"0", trakId, season ,title,posterPath);
                                }

                                // The old row's flags decide whether a bookmark, a history entry
                                // or both are written; deleteOldHistory then removes the old row
                                // in every case.
                                int isFavourite = dataCursor_favoured.getInt(dataCursor_favoured.getColumnIndexOrThrow("favoured"));
                                int isHistoy = dataCursor_favoured.getInt(dataCursor_favoured.getColumnIndexOrThrow("history"));

                                if(isFavourite==1){
                                    boolean addFavoured = addBookmark(infor);
                                }
                                if(isHistoy == 1){
                                    boolean addHistory = addHistory(infor);
                                }
                                 deleteOldHistory(infor);


                            }catch (Exception ex){
                                Log.e("Error",ex.getMessage());
                            }
                            i++;
                        }while (dataCursor_favoured.moveToNext()==true);

                    }




                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Also runs after a JSON error, since that catch does not return.
                dataCursor_favoured.close();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dataCursor_favoured.close();
            }
        }) {
            @Override
            public Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // The ids go in the form body under malias, trailing comma included.
                params.put("malias", ids);


                return params;
            }

            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                String ua = Utility.getDefaultUserAgentString(mContext);
                // Puts a fixed app prefix in front of the device's default user agent.
                String finalUserAgent = "CotoMoviesAndroid/2.4.3" +" - "+ ua;
                Map<String,String> headers = new HashMap<String, String>();
                headers.put("User-Agent",finalUserAgent);
                return headers;
            }

        };

// Add the request to the RequestQueue.
        queue.add(sr);
    }
    /**
     * Example: ids 12 and 345 give "12,345," of seven characters, so the request is sent; a lone
     * id 12 gives "12," of three characters, under the limit, so nothing is sent and the cursor is
     * closed here. Ids that can't be read are logged and left out.
     */
    public void  mirgateOldDBBookmarkHisotry(Context mContext) {

        Cursor dataCursor_favoured = dbHelper.GetData("SELECT * FROM movie_details WHERE history = 1 OR favoured = 1 ;");
        String str_get_id = "";
        if(dataCursor_favoured.moveToFirst()){

            do{
                try {
                    str_get_id +=  dataCursor_favoured.getString(dataCursor_favoured.getColumnIndexOrThrow("id"))+",";
                }catch (Exception ex){
                    Log.e("Error",ex.getMessage());
                }



            }while (dataCursor_favoured.moveToNext()==true);


        }

        if(str_get_id.length() > 5){
            // The cursor is not closed here, because the request callbacks still read it.
            this.getTraktBookmarkLocal(mContext,str_get_id,dataCursor_favoured);

        } else {
            dataCursor_favoured.close();
        }

    }

    /**
     * Unlike BookmarkModel.addBookmark, this sets no create_at and does not close the database.
     * Returns true for a positive row id.
     */
    public  boolean  addBookmark(MovieBaseInfo mInfo) {

        String keyTrakt = this.genTraktKey(mInfo);
        final ContentValues values = new ContentValues();
        values.put("alias", mInfo.getAlias());
        values.put("trakt_key", keyTrakt);
        values.put("is_show", mInfo.getTvshow());
        values.put("trakt_id", mInfo.getTrakt());
        values.put("season", mInfo.getSeason());
        values.put("title", mInfo.getTitle());
        values.put("poster", mInfo.getCover());
        long lastInsertId =0;
        try {
            db=dbHelper.getWritableDatabase();
            lastInsertId=db.insert("bookmark_film", null, values);
        } catch (Exception e) {
            Log.e("Error DB",e.getMessage());
        }
        return lastInsertId>0;

    }

    /**
     * Deletes the movie_details row whose id equals the alias; aliases of one character or less
     * remove nothing. Errors are logged.
     */
    public void deleteOldHistory(MovieBaseInfo mInfo) {
        String idApi  = mInfo.getAlias();
        String key =  this.genTraktKey(mInfo);

        String clauses ="";

        if(idApi!=null && idApi.length() > 1){
            clauses  = "id= " + DatabaseUtils.sqlEscapeString(mInfo.getAlias());
        }
        // without an id no old row is this one
        if(clauses.isEmpty()){
            return;
        }

        try {
            db=dbHelper.getWritableDatabase();
            int countDeleted = db.delete("movie_details",clauses, null);
            db.close();
        } catch (Exception e) {
            Log.e("Error DB",e.getMessage());
        }
    }
    /**
     * Removes every history entry of the given is_show; an exception is swallowed and gives false.
     */
    public boolean deleteAll(String isShow){
        try {
            db=dbHelper.getWritableDatabase();
            int countDeleted = db.delete("history_film","is_show = ?", new String[] { isShow });
            if(countDeleted > 0){
                return true;
            }

        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Removes entries whose trakt_id is not 0 and keeps those with 0; true when at least one went.
     */
    public boolean deleteHistoryLocal() {
        try {
            db = dbHelper.getWritableDatabase();
            int countDeleted = db.delete("history_film", "trakt_id != 0", null);
            if (countDeleted > 0) {
                return true;
            }

        } catch (Exception e) {
            return false;
        }
        return false;
    }
    /**
     * One transaction for the whole list. A null show flag, Trakt id or title makes bindString
     * throw, which rolls back every row. The result reflects only the last insert, and an empty
     * list returns false.
     */
    public boolean insertMultiHistory(ArrayList<MovieBaseInfo> movieInfors) {

        db=dbHelper.getWritableDatabase();
        db=dbHelper.getWritableDatabase();

        SQLiteStatement st =  db.compileStatement("INSERT INTO history_film(`alias`,`trakt_key`,`is_show`,`trakt_id`,`season`,`title`,`poster`,`create_at`) VALUES(?,?,?,?,?,?,?,?)");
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
}
