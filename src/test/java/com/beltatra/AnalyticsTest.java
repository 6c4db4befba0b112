/*
 * Checks that one sign-up from home reaches each tracker. Window views must appear as Mixpanel
 * events and Firebase screens. The signed_up event must carry the user id in each tracker's
 * format, and the signed-in user's identity must be set. The lookup helpers return the first
 * recorded event of a name and fail when there is none.
 */
package com.beltatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.junit.Test;

import java.util.List;

/** J38: what the app's trackers hand to the stand-ins of Mixpanel, Facebook, Firebase, AppsFlyer and Crashlytics. */
public class AnalyticsTest extends AppTest
{
    /**
     * An absent event fails the test, so a bare call is itself an assertion that the event was
     * tracked.
     */
    private static MixpanelAPI.Event mixpanel(String name)
    {
        for (MixpanelAPI.Event event : MixpanelAPI.trackedEvents)
            if (event.name.equals(name))
                return event;
        throw new AssertionError("Mixpanel has no " + name);
    }

    private static AppsFlyerLib.Event appsFlyer(String name)
    {
        for (AppsFlyerLib.Event event : AppsFlyerLib.trackedEvents)
            if (event.name.equals(name))
                return event;
        throw new AssertionError("AppsFlyer has no " + name);
    }

    private static AppEventsLogger.Event facebook(String name)
    {
        for (AppEventsLogger.Event event : AppEventsLogger.loggedEvents)
            if (event.name.equals(name))
                return event;
        throw new AssertionError("Facebook has no " + name);
    }

    private static FirebaseAnalytics.Event firebase(String name)
    {
        for (FirebaseAnalytics.Event event : FirebaseAnalytics.loggedEvents)
            if (event.name.equals(name))
                return event;
        throw new AssertionError("Firebase has no " + name);
    }

    @Test
    public void windowViewsKeyedEventsAndSignInDataReachEveryTracker()
    {
        // The anonymous distinct id is read before startup, because resetStatics sets a new one
        // each test and the alias check compares against it.
        String distinctId = MixpanelAPI.distinctId;
        startToHome();
        signUp("ann@example.com", "secret12");
        // There is one user, so the store's first key is the new user's id.
        String userId = server.store.users.keySet().iterator().next();

        // window views: Mixpanel tracks them and Firebase takes them as screens
        mixpanel("home_window");
        mixpanel("signup_in_window");
        assertTrue(FirebaseAnalytics.screens.contains("home_window"));
        assertTrue(FirebaseAnalytics.screens.contains("signup_in_window"));

        // the keyed event of the sign-up, with its properties, reaches each keyed tracker
        assertEquals(userId, mixpanel("signed_up").properties.get("user_id"));
        assertEquals("1.0", mixpanel("signed_up").properties.get("version"));
        assertEquals(userId, appsFlyer("signed_up").values.get("user_id"));
        assertEquals(userId, facebook("signed_up").parameters.getString("user_id"));
        assertEquals(userId, firebase("signed_up").parameters.getString("user_id"));

        // the signed-in user's data
        assertEquals(distinctId, MixpanelAPI.aliases.get(userId));
        assertEquals(userId, MixpanelAPI.peopleDistinctId);
        assertEquals("ann@example.com", MixpanelAPI.peopleProperties.get("$email"));
        assertEquals(userId, AppsFlyerLib.customerUserId);
        assertEquals(List.of("ann@example.com"), AppsFlyerLib.userEmails);
        assertEquals(userId, FirebaseAnalytics.userId);
        assertEquals("ann@example.com", FirebaseAnalytics.userProperties.get("email"));
        assertEquals(userId, Crashlytics.userIdentifier);
        assertEquals("ann@example.com", Crashlytics.userEmail);
        // Facebook's registration event must report as its method the same source that signed_up
        // gives.
        assertEquals(facebook("signed_up").parameters.getString("source"),
                facebook("fb_mobile_complete_registration").parameters.getString("fb_registration_method"));
    }
}
