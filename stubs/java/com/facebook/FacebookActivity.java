// Stand-in for the Facebook SDK: the activity that runs the login and share dialogs. It shows
// nothing and finishes at once with the outcome a test set: login answers with the account set by
// setAccount (cancelled when none is set), share answers with the outcome set by setShareOutcome
// (cancelled by default). The manifest declares it.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class FacebookActivity extends Activity
{
    public static final String EXTRA_ACTION = "com.facebook.ACTION";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_SHARE = "share";
    public static final String EXTRA_PERMISSIONS = "com.facebook.PERMISSIONS";
    public static final String EXTRA_TOKEN = "com.facebook.TOKEN";
    public static final String EXTRA_USER_ID = "com.facebook.USER_ID";
    public static final String EXTRA_EMAIL = "com.facebook.EMAIL";
    public static final String EXTRA_FIRST_NAME = "com.facebook.FIRST_NAME";
    public static final String EXTRA_LAST_NAME = "com.facebook.LAST_NAME";
    public static final String EXTRA_CAPTIONS = "com.facebook.CAPTIONS";
    public static final String EXTRA_IMAGE_URLS = "com.facebook.IMAGE_URLS";
    public static final String EXTRA_ERROR = "com.facebook.ERROR";

    public static final int SHARE_SUCCESS = 0;
    public static final int SHARE_CANCEL = 1;
    public static final int SHARE_ERROR = 2;

    private static final String TAG = "FacebookActivity";

    private static String accountToken;
    private static String accountUserId;
    private static String accountEmail;
    private static String accountFirstName;
    private static String accountLastName;
    private static int shareOutcome = SHARE_CANCEL;

    /**
     * Set by tests: the account that the next logins sign in with. The email reaches the app only
     * when the login asks for the "email" permission; a null email stands for a denied one.
     */
    public static void setAccount(String token, String userId, String email, String firstName,
            String lastName)
    {
        accountToken = token;
        accountUserId = userId;
        accountEmail = email;
        accountFirstName = firstName;
        accountLastName = lastName;
    }

    /**
     * Set by tests: removes the account, so logins are cancelled again.
     */
    public static void clearAccount()
    {
        setAccount(null, null, null, null, null);
    }

    /**
     * Set by tests: the outcome of the next shares, SHARE_SUCCESS, SHARE_CANCEL or SHARE_ERROR.
     */
    public static void setShareOutcome(int outcome)
    {
        shareOutcome = outcome;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent request = getIntent();
        if (ACTION_LOGIN.equals(request.getStringExtra(EXTRA_ACTION)))
        {
            ArrayList<String> permissions = request.getStringArrayListExtra(EXTRA_PERMISSIONS);
            Log.i(TAG, "Login asking for " + permissions);
            if (accountToken != null)
            {
                Intent result = new Intent();
                result.putExtra(EXTRA_TOKEN, accountToken);
                result.putExtra(EXTRA_USER_ID, accountUserId);
                if (permissions != null && permissions.contains("email"))
                {
                    result.putExtra(EXTRA_EMAIL, accountEmail);
                }
                result.putExtra(EXTRA_FIRST_NAME, accountFirstName);
                result.putExtra(EXTRA_LAST_NAME, accountLastName);
                Log.i(TAG, "Login as " + accountUserId);
                setResult(RESULT_OK, result);
            }
            else
            {
                Log.i(TAG, "Login cancelled.");
                setResult(RESULT_CANCELED);
            }
        }
        else
        {
            Log.i(TAG, "Share of " + request.getParcelableArrayListExtra(EXTRA_IMAGE_URLS)
                    + " captioned " + request.getStringArrayListExtra(EXTRA_CAPTIONS)
                    + ", outcome " + shareOutcome);
            if (shareOutcome == SHARE_SUCCESS)
            {
                setResult(RESULT_OK, new Intent());
            }
            else if (shareOutcome == SHARE_ERROR)
            {
                setResult(RESULT_FIRST_USER, new Intent().putExtra(EXTRA_ERROR, "Share failed."));
            }
            else
            {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
