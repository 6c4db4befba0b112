/*
 * Fetches a Braintree client token for the current user with a GET to the gettoken endpoint and
 * hands it to a TokenCallback. The callback fires only when the response succeeds, parses as JSON
 * and has no error field. Every other outcome goes to an ApiHelper report, and the callback is not
 * called.
 */
package com.beltatra.studio.project.braintree;

import com.beltatra.api.ApiHelper;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

public class TokenRequest implements ResponseCallback {

    public interface TokenCallback {
        void onToken(String tokenString);
    }

    /**
     * Set in requestToken and read in onResponse, so each instance handles one request.
     */
    private TokenCallback callback;

    public void requestToken(TokenCallback callback) {
        this.callback = callback;
        UserAccount user = UserManager.getInstance().getCurrentUser();
        String url = ApiHelper.buildUrl("gettoken", new Object[]{user.userId});
        // This instance is passed as the response callback, so onResponse runs when the GET
        // finishes.
        HttpRequests.get(url, ApiHelper.buildHeaders(user.userId), "application/json", false, false, this);
    }

    @Override
    public void onResponse(HttpResponse response, boolean canceled) {
        if (response.isSuccess()) {
            try {
                PropertyBag bag = response.parseJsonMap();
                String error = bag.getString("error");
                if (error == null) {
                    // The value is passed on as read; a reply without a token key is not rejected
                    // here.
                    String tokenString = bag.getString("token");
                    callback.onToken(tokenString);
                } else {
                    ApiHelper.reportError("gettoken", error);
                }
            } catch (Exception ex) {
                ApiHelper.reportException("gettoken", ex);
            }
        } else {
            ApiHelper.reportHttpFailure("gettoken", response);
        }
    }

}
