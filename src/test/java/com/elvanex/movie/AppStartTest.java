/*
 * Checks that the app starts through its BobbyAppTracking application class and that the package's
 * launch intent points at HomeActivity. It then starts HomeActivity from that intent and checks
 * that the toolbar reads "Movie" and that the static screen width and height have been filled.
 */
package com.elvanex.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.elvanex.movie.Common.BobbyAppTracking;
import com.elvanex.movie.View.Activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherOpensHomeThroughTheApplication() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BobbyAppTracking);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.elvanex.movie");
        assertNotNull(launch);
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());

        Activity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        assertEquals("Movie", ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
        // HomeActivity's static width and height must both be positive after setup.
        assertTrue(HomeActivity.width > 0 && HomeActivity.height > 0);
    }
}
