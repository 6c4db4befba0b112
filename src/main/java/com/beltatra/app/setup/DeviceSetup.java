/*
 * Registers the device with the backend "setup" endpoint and hands the parsed reply to a
 * caller-supplied callback. send stores the callback, gathers device identity and app info from
 * the BeltatraApp singleton into a nested "device" bag, adds the current user's id when someone is
 * signed in, and posts it all as JSON. The HTTP layer later calls onResponse on this same object.
 * onResponse turns a transport failure, a parse exception or a non-empty "error" field into one
 * onError call, and otherwise passes the whole map to onSuccess.
 */
package com.beltatra.app.setup;

import com.beltatra.BeltatraApp;
import com.beltatra.api.ApiHelper;
import com.beltatra.presto.json.Json;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

public class DeviceSetup implements ResponseCallback {

    public interface SetupCallback {
        void onSuccess(PropertyBag data);
        void onError(String message);
    }

    /**
     * Set by send and read by onResponse, so one instance tracks only the callback from its most
     * recent send. When it is null, responses are still parsed but no one is told.
     */
    private SetupCallback callback;

    @Override
    public void onResponse(HttpResponse response, boolean silent) {
        String error = null;
        if (response.isSuccess()) {
            try {
                if (callback != null) {
                    PropertyBag map = response.parseJsonMap();
                    String remoteError = map.getString("error");
                    // An empty "error" string counts as success, the same as a missing one.
                    if (remoteError == null || remoteError.isEmpty()) {
                        callback.onSuccess(map);
                    } else {
                        error = ApiHelper.unexpectedErrorMessage(remoteError);
                        Log2.logError(error);
                        callback.onError(error);
                    }
                }
            } catch (Exception ex) {
                // Exceptions thrown by the callback's own onSuccess or onError also land here and
                // become an onError call.
                Log2.logException(ex);
                error = ApiHelper.exceptionMessage(ex);
                if (callback != null) {
                    callback.onError(error);
                }
            }
        } else {
            error = ApiHelper.responseErrorMessage(response);
            // Transport failures are logged at debug level, while remote errors above are logged
            // as errors.
            Log2.logDebug(error);
            if (callback != null) {
                callback.onError(error);
            }
        }
    }

    /**
     * This object is passed as the response callback, and silent goes to HttpRequests.post and
     * comes back in onResponse.
     */
    public void send(boolean silent, SetupCallback callback) {
        this.callback = callback;

        BeltatraApp app = BeltatraApp.get();

        PropertyBag device = new PropertyBag();
        // type is fixed at 0 in every setup request.
        device.putInt("type", 0);
        device.putInt("id", app.mDeviceId);
        device.putString("token", app.mPushToken);
        device.putString("name", app.mAppInfo.name);
        device.putString("os", app.mAppInfo.osVersion);
        device.putString("platform", app.mAppInfo.platform);
        device.putString("vendor", app.mAppInfo.vendor);
        device.putString("version", app.mAppInfo.versionName);
        PropertyBag params = new PropertyBag();
        params.putBag("device", device);

        // When nobody is signed in, userId is left out entirely rather than sent as null.
        UserAccount currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            params.putString("userId", currentUser.userId);
        }

        String url = ApiHelper.apiUrl("setup");
        String paramsJson = Json.toJson(params);
        String contentType = "application/json";

        // buildHeaders receives the same JSON string that is sent as the body.
        HttpRequests.post(url, contentType, paramsJson, contentType,
                ApiHelper.buildHeaders(paramsJson), silent, this);
    }
}
