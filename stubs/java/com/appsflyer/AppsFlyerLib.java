// Stand-in for the AppsFlyer SDK. Nothing is sent and no attribution arrives by itself: what the
// app reports is kept in the public static fields below (for tests to read) and written to the log,
// and a test hands conversion data to the listener that getConversionListener returns.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib
{
    public static final class Event
    {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values)
        {
            this.name = name;
            this.values = values;
        }
    }

    private static final String TAG = "AppsFlyerLib";

    private static AppsFlyerLib instance;
    private static AppsFlyerConversionListener conversionListener;

    /** Read by tests: the dev key given to init. */
    public static String devKey;
    /** Read by tests: the application given to startTracking. */
    public static Application trackedApplication;
    /** Read by tests: the data Uri of the activity given to sendDeepLinkData (null without one). */
    public static Uri deepLink;
    /** Read by tests: the currency code. */
    public static String currencyCode;
    /** Read by tests: the customer user id. */
    public static String customerUserId;
    /** Read by tests: the user emails. */
    public static final List<String> userEmails = new ArrayList<String>();
    /** Read by tests: tracked events, oldest first, each with a copy of its values. */
    public static final List<Event> trackedEvents = new ArrayList<Event>();

    /**
     * For tests: the conversion listener given to init, to hand conversion data to.
     */
    public static AppsFlyerConversionListener getConversionListener()
    {
        return conversionListener;
    }

    public static AppsFlyerLib getInstance()
    {
        if (instance == null)
        {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context)
    {
        devKey = key;
        conversionListener = listener;
        Log.i(TAG, "Init with key " + key);
        return this;
    }

    public void startTracking(Application application)
    {
        trackedApplication = application;
        Log.i(TAG, "Start tracking " + application);
    }

    public void sendDeepLinkData(Activity activity)
    {
        deepLink = activity.getIntent() != null ? activity.getIntent().getData() : null;
        Log.i(TAG, "Deep link " + deepLink);
    }

    public void setCurrencyCode(String code)
    {
        currencyCode = code;
        Log.i(TAG, "Currency " + code);
    }

    public void setCustomerUserId(String id)
    {
        customerUserId = id;
        Log.i(TAG, "Customer user id " + id);
    }

    public void setUserEmails(String... emails)
    {
        userEmails.clear();
        userEmails.addAll(Arrays.asList(emails));
        Log.i(TAG, "User emails " + userEmails);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues)
    {
        Map<String, Object> values = new HashMap<String, Object>(eventValues);
        trackedEvents.add(new Event(eventName, values));
        Log.i(TAG, "Event " + eventName + " " + values);
    }
}
