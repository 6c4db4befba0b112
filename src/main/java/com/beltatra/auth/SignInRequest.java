/*
 * Signs the user in with either the app's own e-mail and password or a provider token, then
 * records the login. signIn keeps the analytics event, provider, listener and e-mail in fields,
 * then posts the device data plus an "auth" bag to the "signin" endpoint. When a reply has no
 * "error", onResponse adds the e-mail to the map, hands it to UserManager.onLogin and sends two
 * analytics events before notifying the listener. Failures are routed through notifyError. Each
 * call overwrites the fields, so one instance serves one sign-in at a time.
 */
package com.beltatra.auth;

import com.beltatra.BeltatraApp;
import com.beltatra.api.ApiHelper;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.analytics.EventKey;
import com.beltatra.presto.json.Json;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

public class SignInRequest implements ResponseCallback {

    public interface SignInListener {
        void onSignedIn();
        void onSignInError(String msg);
    }

    /**
     * Set by signIn and read back in onResponse.
     */
    private EventKey event;
    private AuthType authType;
    private SignInListener listener;
    private String email;

    /**
     * Without a listener the error goes to an alert; with one, the listener alone decides what to
     * show.
     */
    private void notifyError(final String message)
    {
        SignInListener l = listener;
        if (l != null)
        {
            l.onSignInError(message);
        }
        else
        {
            AlertWindow.showMessage(message);
        }
    }

    public void signIn(EventKey event, AuthType authType,
                       String email, String password,
                       String token, String userId,
                       SignInListener listener) {

        this.event = event;
        this.authType = authType;
        this.listener = listener;
        this.email = email;

        PropertyBag auth = new PropertyBag();
        // code is the provider's short code, for example "FB" for FACEBOOK.
        auth.putString("authType", this.authType.code);
        auth.putString("email", email);
        // BELTATRA sends the password Base64 encoded and needs it non-null. Other types send token
        // and userId and ignore the password.
        if (this.authType == AuthType.BELTATRA) {
            String encodedPassword = StringUtil.encodeBase64(password.getBytes());
            auth.putString("password", encodedPassword);
        } else {
            auth.putString("token", token);
            auth.putString("userId", userId);
        }

        BeltatraApp app = BeltatraApp.get();
        PropertyBag params = new PropertyBag();
        params.putString("deviceToken", app.mPushToken);
        params.putInt("deviceId", app.mDeviceId);
        params.putBag("auth", auth);

        String url = StringUtil.getResourceString(R.string.beltatra_api_url) + "signin";
        String paramsJson = Json.toJson(params);
        String contentType = "application/json";

        // This request always passes silent as false, while sign-up and setup take it from the
        // caller.
        HttpRequests.post(url,
                contentType,
                paramsJson,
                contentType,
                ApiHelper.buildHeaders(paramsJson),
                false,
                this);
    }

    @Override
    public void onResponse(HttpResponse response, boolean silent) {
        String error;
        if (response.isSuccess()) {
            try {
                PropertyBag map = response.parseJsonMap();
                String remoteError = map.getString("error");
                // Only a missing "error" counts as success here; an empty string goes to
                // notifyError.
                if (remoteError == null) {
                    // store the email the sign-in was made with
                    map.putString("email", email);
                    // The returned account supplies user_id and user_type for the event built
                    // below.
                    UserAccount user = UserManager.getInstance().onLogin(map);

                    EventBus bus = EventBus.getInstance();
                    // Two events are sent for one login: one with the provider name as its data,
                    // and one built with the user id, user type and source.
                    bus.dispatchWithData(event, authType.displayName);

                    EventBus.EventBuilder eb = EventBus.begin(event);
                    eb.put("user_id", user.userId);
                    eb.put("user_type", user.trackingType);
                    eb.put("source", authType.displayName);
                    eb.send();

                    // call listener if any
                    if (listener != null) {
                        listener.onSignedIn();
                    }

                    // Returning here keeps the shared notifyError at the end for failures only.
                    return;
                }

                // error message returned directly from server
                notifyError(remoteError);
                return;
            } catch (Exception ex) {
                // Parse errors and any exception from onLogin, the analytics calls or the listener
                // all end up here as one message.
                error = ApiHelper.exceptionMessage(ex);
            }
        } else if (response.isClientError()) {
            // A client-error status is shown as the generic sign-in failure text.
            error = StringUtil.getResourceString(R.string.signin_err);
        } else {
            error = ApiHelper.responseErrorMessage(response);
        }

        notifyError(error);
    }
}
