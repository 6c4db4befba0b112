/*
 * Creates a new account on the "signup" endpoint, using either the app's own credentials or a
 * provider token, along with the name, device data and any stored referrer. signUp saves the
 * listener, e-mail and password so that onResponse can return them. On a reply without "error",
 * the referrer entry is removed from the preferences and onSignUpSuccess gets the new user id plus
 * the saved credentials, so the caller can sign in next. Failures call onSignUpError with
 * trySignIn false when the server refused or the reply could not be read, and true for HTTP
 * failures.
 */
package com.beltatra.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltatra.BeltatraApp;
import com.beltatra.api.ApiHelper;
import com.beltatra.presto.Presto;
import com.beltatra.presto.json.Json;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.studio.biz.R;

public class SignUpRequest implements ResponseCallback {

    public interface SignUpListener
    {
        void onSignUpSuccess(String userId, String email, String password);
        void onSignUpError(String error,boolean trySignIn);
    }

    /**
     * Must be non-null: onResponse calls it on every path without a check.
     */
    private SignUpListener listener;
    private String email;
    /**
     * Kept only to hand back through onSignUpSuccess. It holds the plain text from the caller, or
     * null for Facebook sign-ups.
     */
    private String password;

    public void signUp(AuthType authType,
                       String firstName, String lastName,
                       String email, String password,
                       String token, String userId,
                       boolean silent,
                       SignUpListener listener) {

        this.listener = listener;
        this.email = email;
        this.password = password;

        PropertyBag auth = new PropertyBag();
        // BELTATRA needs a non-null password; other types send token and userId instead.
        if (authType == AuthType.BELTATRA)  {
            String encodedPassword = StringUtil.encodeBase64(password.getBytes());
            auth.putString("password", encodedPassword);
        } else {
            auth.putString("token", token);
            auth.putString("userId", userId);
        }
        auth.putString("authType", authType.code);
        auth.putString("email", email);

        BeltatraApp app = BeltatraApp.get();

        PropertyBag params = new PropertyBag();
        params.putBag("auth", auth);
        params.putInt("deviceId", app.mDeviceId);
        params.putString("deviceToken", app.mPushToken);
        // SignUpWindow passes null for both names because its form hides those fields.
        params.putString("name", firstName);
        params.putString("lastName", lastName);

        SharedPreferences sp = Presto.context().getSharedPreferences("SP_BELTATRA", Context.MODE_PRIVATE);
        // A referrer stored in the private "SP_BELTATRA" preferences is sent only when present.
        String valSP = sp.getString("referrerPartner", null);
        if (valSP != null) {
            params.putString("referrerPartner", valSP);
        }

        String url = ApiHelper.apiUrl("signup");
        String paramsJson = Json.toJson(params);
        String contentType = "application/json";

        HttpRequests.post(url, contentType, paramsJson, contentType,
                ApiHelper.buildHeaders(paramsJson), silent, this);
    }

    @Override
    public void onResponse(HttpResponse response, boolean silent) {
        String error;

        if (response.isSuccess()) {
            try {
                // map error specified by server
                PropertyBag map = response.parseJsonMap();
                error = map.getString("error");

                if (error == null) {
                    // The account is not stored here; SignInRequest does that once the caller
                    // signs in.
                    String userId = map.getString("userId");

                    SharedPreferences sp = Presto.context().getSharedPreferences(
                            "SP_BELTATRA", Context.MODE_PRIVATE);

                    // reset referrer code as
                    // we already used it
                    SharedPreferences.Editor e = sp.edit();
                    // Only a successful sign-up reaches this point, so a failed attempt keeps the
                    // referrer for the next try.
                    e.remove("referrerPartner");
                    e.apply();

                    // Hands back the e-mail and password that signUp saved, not values from the
                    // server.
                    listener.onSignUpSuccess(userId, email, password);

                    return;
                }

                // map to internal error
                error = ApiHelper.unexpectedErrorMessage(error);
                // trySignIn false: the server answered but refused, so callers do not try a
                // sign-in.
                listener.onSignUpError(error,false);

            } catch (Exception ex) {
                // map to internal error
                error = ApiHelper.exceptionMessage(ex);
                // A reply that cannot be read is handled like a refusal, so no sign-in is
                // attempted.
                listener.onSignUpError(error,false);
            }
        } else if (response.isClientError()) {
            error = StringUtil.getResourceString(R.string.signup_err);
            // trySignIn true is used for every non-2xx status; callers then try signing in with the
            // same credentials.
            listener.onSignUpError(error,true);
        } else {
            // map to internal error
            error = ApiHelper.responseErrorMessage(response);
            // Statuses that are neither success nor client error also set trySignIn.
            listener.onSignUpError(error,true);
        }
    }
}
