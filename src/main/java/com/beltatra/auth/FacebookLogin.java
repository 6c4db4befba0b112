/*
 * Bridges the Facebook SDK login flow to the app's own sign-up and sign-in requests. The
 * constructor registers a callback with the shared LoginManager and subscribes to app broadcasts.
 * On a successful Facebook login, the callback asks the Graph API for id, names and email, then
 * tries a FACEBOOK sign-up. It signs in after success and falls back to sign-in when the sign-up
 * gets an HTTP failure. Failures along this path end in revokePermissions, which deletes the
 * granted permissions, logs out of Facebook and shows a message once the delete completes.
 */
package com.beltatra.auth;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.beltatra.AnalyticsEvent;
import com.beltatra.BeltatraApp;
import com.beltatra.presto.event.MessageListener;
import com.beltatra.presto.share.FacebookShareHelper;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.studio.biz.R;

import org.json.JSONObject;

public class FacebookLogin implements MessageListener
{
    private class FacebookLoginCallback implements FacebookCallback<LoginResult>
    {
        /**
         * Cancel and SDK errors are only logged: no message is shown and no permissions are
         * revoked.
         */
        @Override
        public void onCancel()
        {
            Log2.logInfo("Facebook login canceled.");
        }

        @Override
        public void onError(FacebookException ex)
        {
            Log2.logErrorWithCause("Facebook login error.", ex);
        }

        @Override
        public void onSuccess(final LoginResult result)
        {
            try
            {
                // The me request runs asynchronously, so onCompleted runs after onSuccess has
                // returned, and the outer catch no longer covers it.
                GraphRequest request = GraphRequest.newMeRequest(
                        result.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback()
                {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response)
                    {
                        try
                        {
                            String token, userId, name, lastName, email;

                            // getString throws when a field is absent, for example email when it
                            // was not granted, and the catch below then shows the info error and
                            // revokes.
                            token = result.getAccessToken().getToken();
                            userId = object.getString("id");
                            name = object.getString("first_name");
                            lastName = object.getString("last_name");
                            email = object.getString("email");

                            SignUpRequest signUp = new SignUpRequest();
                            // The password is null here; the Facebook token and Facebook user id
                            // identify the account. The sign-up shows the loading window.
                            signUp.signUp(AuthType.FACEBOOK, name, lastName,
                                    email, null, token, userId, false,
                                    new SignUpRequest.SignUpListener()
                            {
                                @Override
                                public void onSignUpSuccess(String accountId,
                                        String email, String password)
                                {
                                    // The email and password here are the values SignUpRequest
                                    // saved, so password is null and SignInRequest sends the token
                                    // and userId instead. The null listener makes SignInRequest
                                    // show any error in an alert itself.
                                    SignInRequest signIn = new SignInRequest();
                                    signIn.signIn(AnalyticsEvent.signedUp,
                                            AuthType.FACEBOOK, email, password,
                                            token, userId, null);
                                }
                                
                                @Override
                                public void onSignUpError(String message,
                                        boolean trySignIn)
                                {
                                    // trySignIn is true when the sign-up call got an HTTP error
                                    // status. A sign-in with the same token is tried, and only if
                                    // that also fails is the sign-up message shown.
                                    if (trySignIn)
                                    {
                                        SignInRequest signIn = new SignInRequest();
                                        signIn.signIn(AnalyticsEvent.signedIn,
                                                AuthType.FACEBOOK, email, null,
                                                token, userId, new SignInRequest.SignInListener() {
                                            // Nothing to do on success, since SignInRequest itself
                                            // updates the user and sends the analytics events.
                                            @Override
                                            public void onSignedIn()
                                            {
                                            }

                                            @Override
                                            public void onSignInError(String error)
                                            {
                                                Log2.logDebug("Facebook login error: " + error);
                                                // The sign-in error text is only logged at debug
                                                // level.
                                                revokePermissions(message);
                                            }
                                        });
                                    }
                                    else
                                    {
                                        // Remote refusals and unreadable replies go straight to
                                        // revoking, without a sign-in attempt.
                                        revokePermissions(message);
                                    }
                                }
                            });
                        }
                        catch (Exception ex)
                        {
                            Log2.logInfoWithCause("Facebook login error.", ex);
                            revokePermissions(StringUtil.getResourceString(R.string.facebook_info_err));
                        }
                    }
                });

                // fields limits the me response to the four values read in onCompleted.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,email,first_name,last_name");
                request.setParameters(parameters);
                request.executeAsync();
            }
            catch (Exception ex)
            {
                // A failure while building or starting the Graph request ends the same way as a
                // failed profile read.
                revokePermissions(StringUtil.getResourceString(R.string.facebook_info_err));
            }
        }
    }

    /**
     * Each instance registers its own callback with the singleton LoginManager and adds itself as
     * a broadcast listener.
     */
    public FacebookLogin()
    {
        LoginManager.getInstance().registerCallback(FacebookShareHelper.getInstance().
                getCallbackManager(),
                new FacebookLoginCallback());

        BeltatraApp app = BeltatraApp.get();
        // listen for broadcast messages
        app.mBroadcaster.addListener(this);
    }

    /**
     * The current access token is read while the request is built, before logOut below clears it.
     * The DELETE runs asynchronously, so logOut happens right away and the message appears only
     * when the call completes.
     */
    private void revokePermissions(String message)
    {
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/permissions",
                null,
                HttpMethod.DELETE,
                new GraphRequest.Callback()
        {
            @Override
            public void onCompleted(GraphResponse response)
            {
                // message is captured from revokePermissions, and it is shown whatever the DELETE
                // response is.
                AlertWindow.showMessage(message);
            }
        }).executeAsync();

        LoginManager.getInstance().logOut();
    }

    @Override
    public void listenToMessage(int id, Object obj1, Object obj2)
    {
        // Only broadcast id 10101 is handled; other ids are ignored.
        switch (id)
        {
            case 10101:
                // log out of Facebook
                LoginManager.getInstance().logOut();
                break;
        }
    }
}
