// Stand-in for Crashlytics. Nothing is sent; the user's identity is kept in the public static
// fields below (for tests to read) and written to the log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void>
{
    private static final String TAG = "Crashlytics";

    /** Read by tests: the user identifier. */
    public static String userIdentifier;
    /** Read by tests: the user email. */
    public static String userEmail;

    public Crashlytics()
    {
    }

    public static void setUserIdentifier(String identifier)
    {
        userIdentifier = identifier;
        Log.i(TAG, "User identifier " + identifier);
    }

    public static void setUserEmail(String email)
    {
        userEmail = email;
        Log.i(TAG, "User email " + email);
    }
}
