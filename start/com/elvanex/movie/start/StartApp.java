/*
 * Runs the app once outside the test suite and prints its first screen. main starts the local
 * Trakt server, puts its address in the trakt.url system property, and runs Launcher through
 * JUnitCore so that Robolectric hosts the app. It then stops the server, prints each failure's
 * trace and exits with 0 on success or 1 otherwise. Launcher finds the launcher activity through
 * the package's launch intent, sets it up, and prints the texts it shows.
 */
package com.elvanex.movie.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import trakt.TraktStandIn;

/**
 * Starts the app as Robolectric hosts it: the Trakt stand-in runs on loopback, the manifest's launcher
 * activity is started, and the texts that its first screen shows are printed.
 */
public class StartApp {
    public static void main(String[] args) throws Exception {
        TraktStandIn trakt = TraktStandIn.start();
        System.setProperty("trakt.url", trakt.url());
        Result result = JUnitCore.runClasses(Launcher.class);
        trakt.stop();
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launcher {
        @Test
        public void start() throws Exception {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher =
                    (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // The first screen's fetches run on their own threads; let them answer.
            for (int i = 0; i < 20; i++) {
                // Twenty rounds of 100 ms give about two seconds in all. Each idle runs whatever
                // the fetch threads have posted to the main looper by then.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("== " + launcher.getSimpleName() + " (" + pkg + ")");
            print(activity.getWindow().getDecorView());
        }

        private static void print(View view) {
            // A view that is not VISIBLE hides its whole subtree, so the walk stops there. Visible
            // texts print depth-first, in the order of the layout.
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
