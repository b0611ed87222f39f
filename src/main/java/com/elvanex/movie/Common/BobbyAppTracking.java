package com.elvanex.movie.Common;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.View.Activity.HomeActivity;
import com.squareup.picasso.Picasso;

/** The app's Application: at start it takes the phone or TV layout that was chosen, or the device's kind, and sets up Picasso; it holds the app's one request queue. */
public class BobbyAppTracking extends Application {
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        HomeActivity.isTV = Utils.isTV(this);
        // Picasso takes its context from its provider, which a host may create only on first use.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
        }
    }

    /** The one request queue that the screens share, so that its worker threads start only once. */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }
}
