package com.elvanex.movie;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elvanex.movie.Utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import trakt.TraktStandIn;

/** Runs the Trakt stand-in for each test and points the app at it; logs in through it as a person would. */
public abstract class TraktTestSupport {
    protected TraktStandIn trakt;

    @Before
    public void startTrakt() throws Exception {
        trakt = TraktStandIn.start();
        Utils.traktUrl = trakt.url();
    }

    @After
    public void stopTrakt() {
        trakt.stop();
    }

    protected static String http(String method, String url, String form) throws Exception {
        return http(method, url, null, form);
    }

    /** With a token, the body is JSON sent as that user, as another device of the user would. */
    protected static String http(String method, String url, String token, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        if (form != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        return body.toString("UTF-8");
    }

    /** Logs in at the stand-in by device code; gives its token answer. */
    protected JSONObject login() throws Exception {
        JSONObject code = new JSONObject(http("POST", trakt.url() + "oauth/device/code", "client_id=x"));
        http("GET", code.getString("verification_url") + "?code=" + code.getString("user_code"), null);
        return new JSONObject(http("POST", trakt.url() + "oauth/device/token", "code=" + code.getString("device_code")));
    }

    /** Keeps a login in the app's preferences, expiring at the given time (seconds). */
    protected static void keepLogin(JSONObject token, long expiresDate) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("mycache", Context.MODE_PRIVATE).edit()
                .putString("tokenTrakt", token.getString("access_token"))
                .putString("refresh_token", token.getString("refresh_token"))
                .putLong("expires_date", expiresDate).commit();
    }

    protected static String prefs(String name, String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
    }

    /** Lets the clock run (the app's polling and timers), waiting for the answers on other threads. */
    protected static void runFor(long seconds) throws Exception {
        for (int i = 0; i < seconds * 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Backend.settle(100);
        }
    }
}
