/*
 * Starts the app with no active network and checks three things: the start fails on the splash
 * with the connection alert, and no device is registered. It then checks that restoring the
 * network and tapping Try again reaches home with one device registered.
 */
package com.beltatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beltatra.home.HomeWindow;
import com.beltatra.presto.window.SplashWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest
{
    @Test
    public void withNoBackendReachableTheSplashShowsTryAgainWhichSendsSetupAgain()
    {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The active network is kept so it can be restored after being cleared to null.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        start();
        waitUntil("the start to fail", () -> alertText() != null);
        assertTrue(showing(SplashWindow.class));
        assertEquals("Sorry, the request could not be completed. Please check your internet connection and try again.", alertText());
        assertTrue(server.store.devices.isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        tapButton("Try again");
        waitUntil("the home window", () -> showing(HomeWindow.class));
        assertEquals(1, server.store.devices.size());
        assertTrue(!showing(SplashWindow.class));
    }
}
