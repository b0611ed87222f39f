package com.elvanex.movie.Common;

import android.app.Application;

import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.View.Activity.HomeActivity;

/** The app's Application: at start it takes the phone or TV layout that was chosen, or the device's kind. */
public class BobbyAppTracking extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        HomeActivity.isTV = Utils.isTV(this);
    }
}
