// Stand-in for the Facebook SDK: login and logout. A login starts FacebookActivity for a result
// (request code 9500); the CallbackManager hands that result back to the callback registered here.
// A successful login makes its token the current one; logOut clears it.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A singleton that logs in through FacebookActivity under request code 9500 and sets the returned
 * token as current.
 */
public class LoginManager
{
    private static final String TAG = "LoginManager";

    private static LoginManager instance;

    /**
     * Read by tests: how many times logOut has run.
     */
    public static int logOutCount;

    public static LoginManager getInstance()
    {
        if (instance == null)
        {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback)
    {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback()
        {
            @Override
            public boolean onActivityResult(int resultCode, Intent data)
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    AccessToken token = new AccessToken(
                            data.getStringExtra(FacebookActivity.EXTRA_TOKEN),
                            data.getStringExtra(FacebookActivity.EXTRA_USER_ID),
                            data.getStringExtra(FacebookActivity.EXTRA_EMAIL),
                            data.getStringExtra(FacebookActivity.EXTRA_FIRST_NAME),
                            data.getStringExtra(FacebookActivity.EXTRA_LAST_NAME));
                    AccessToken.setCurrentAccessToken(token);
                    // Unlike the SDK, no granted or declined permission sets reach the
                    // LoginResult.
                    callback.onSuccess(new LoginResult(token));
                }
                else if (resultCode == Activity.RESULT_CANCELED)
                {
                    callback.onCancel();
                }
                else
                {
                    callback.onError(new FacebookException(data == null ? null
                            : data.getStringExtra(FacebookActivity.EXTRA_ERROR)));
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
    {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_LOGIN);
        intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    public void logOut()
    {
        // Clears only the access token and counts the call; the SDK's logOut also clears the
        // current Profile.
        AccessToken.setCurrentAccessToken(null);
        logOutCount++;
        Log.i(TAG, "Logged out.");
    }
}
