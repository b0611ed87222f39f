package com.elvanex.movie.FetchData.Asynctask;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.elvanex.movie.Utils.Utility;
import com.elvanex.movie.Utils.Utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the backend's poster map (poster addresses keyed as Utils.genTraktKey builds the key) and
 * keeps it in SharedPreferences "poster"/"poster_json", where HistoryActivity reads it. When the
 * backend can't be reached or its answer is no map, nothing is kept.
 */
public class FetchHeader extends AsyncTask<String, Void, String> {
    private final Activity mActivity;

    public FetchHeader(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Utils.getUrlDecrypt(mActivity) + "2.4.3/poster").openConnection();
            connection.setRequestProperty("User-Agent",
                    "CotoMoviesAndroid/2.4.3 - " + Utility.getDefaultUserAgentString(mActivity));
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            String answer = out.toString("UTF-8");
            new JSONObject(answer);
            return answer;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String posters) {
        if (posters == null) return;
        SharedPreferences.Editor editor = mActivity.getSharedPreferences("poster", Context.MODE_PRIVATE).edit();
        editor.putString("poster_json", posters);
        editor.apply();
    }
}
