// Stand-in for Firebase Analytics. Nothing is sent; what the app reports is kept in the public
// static fields below (for tests to read) and written to the log.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics
{
    public static final class Event
    {
        public final String name;
        public final Bundle parameters;

        Event(String name, Bundle parameters)
        {
            this.name = name;
            this.parameters = parameters;
        }
    }

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    /**
     * Read by tests: logged events, oldest first, each with a copy of its parameters.
     */
    public static final List<Event> loggedEvents = new ArrayList<Event>();

    /**
     * Read by tests: screen names set as current, oldest first.
     */
    public static final List<String> screens = new ArrayList<String>();

    /**
     * Read by tests: the last user id set.
     */
    public static String userId;

    /**
     * Read by tests: user properties by name.
     */
    public static final Map<String, String> userProperties = new HashMap<String, String>();

    public static FirebaseAnalytics getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride)
    {
        screens.add(screenName);
        Log.i(TAG, "Screen " + screenName);
    }

    public void setUserId(String id)
    {
        userId = id;
        Log.i(TAG, "User id " + id);
    }

    public void setUserProperty(String name, String value)
    {
        userProperties.put(name, value);
        Log.i(TAG, "User property " + name + " = " + value);
    }

    public void logEvent(String name, Bundle parameters)
    {
        loggedEvents.add(new Event(name, new Bundle(parameters)));
        Log.i(TAG, "Event " + name + " " + parameters);
    }
}
