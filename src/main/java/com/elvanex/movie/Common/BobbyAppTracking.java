package com.elvanex.movie.Common;

import android.app.Application;

import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.View.Activity.HomeActivity;
import com.squareup.picasso.Picasso;

/** The app's Application: at start it takes the phone or TV layout that was chosen, or the device's kind, and sets up Picasso. */
public class BobbyAppTracking extends Application {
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
}
