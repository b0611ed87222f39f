/*
 * Posts to the backend address from Utils.getUrlDecrypt, extended with "2.4.3/" and url, sending a
 * User-Agent that names the app version and the device's default agent. Volley hands back the
 * answer or the error, and deliver parses an answer into GenresInfo entries. Each request calls
 * exactly one of response's methods, and none when response is null.
 */
package com.elvanex.movie.FetchData.Asynctask;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvanex.movie.Data.GenresInfo;
import com.elvanex.movie.Interface.VolleyCallBackGenres;
import com.elvanex.movie.Utils.Utility;
import com.elvanex.movie.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the backend for the genres ({"data":[{"name","alias","image"}]}), adds them to lstData and
 * hands lstData to response. The answer comes on the main thread, so response may be set after execute().
 */
public class FetchGenres {
    private final Context mContext;
    /**
     * Never cleared, so a second execute or deliver on the same object appends to the entries of
     * the first.
     */
    public ArrayList<GenresInfo> lstData = new ArrayList<>();
    public String url = "genre";
    /**
     * Left null, the fetched list is still kept in lstData, but no one is told.
     */
    public VolleyCallBackGenres response = null;

    public FetchGenres(Context context) {
        mContext = context;
    }

    /** Reads the backend's answer into lstData and hands it on; an answer that can't be read is an error. */
    public void deliver(String answer) {
        try {
            JSONArray data = new JSONObject(answer).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject genre = data.getJSONObject(i);
                // name and alias are required, so a genre lacking either ends the loop with
                // onError; genres added before it stay in lstData.
                lstData.add(new GenresInfo(genre.getString("name"), genre.getString("alias"),
                        genre.optString("image", "")));
            }
        } catch (Exception e) {
            if (response != null) response.onError(e.getMessage());
            return;
        }
        if (response != null) response.onResponse(lstData);
    }

    public void execute() {
        StringRequest request = new StringRequest(Request.Method.POST, Utils.getUrlDecrypt(mContext) + "2.4.3/" + url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String answer) {
                        deliver(answer);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a null message, which a VolleyError can carry, into "null".
                if (response != null) response.onError(String.valueOf(error.getMessage()));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "CotoMoviesAndroid/2.4.3 - " + Utility.getDefaultUserAgentString(mContext));
                return headers;
            }
        };
        Volley.newRequestQueue(mContext).add(request);
    }
}
