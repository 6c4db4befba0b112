/*
 * Cancels the current user's subscription: unsubscribe posts the user id to a URL built from it,
 * and onResponse handles the reply. If the reply has no error field, it parses the returned
 * subscription, logs a cancellation event and passes the subscription to the listener. Body
 * errors, parse exceptions and HTTP failures are reported without calling the listener.
 */
package com.beltatra.studio.membership;

import com.beltatra.AnalyticsEvent;
import com.beltatra.api.ApiHelper;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

public class Unsubscriber implements ResponseCallback {

    private UnsubscribeListener listener;

    public void unsubscribe (UnsubscribeListener aListener) {
        // The listener is kept for the asynchronous response, so a second call replaces it.
        listener = aListener;

        UserManager users = UserManager.getInstance();
        UserAccount user = users.getCurrentUser();

        // The body is the bare user id string, which also goes into the URL and is used to build
        // the headers.
        String body = user.userId;

        String url = ApiHelper.buildUrl("unsubscribe", user.userId);
        HttpRequests.post(url, "application/json", body, "application/json",
            ApiHelper.buildHeaders(user.userId), false, this);
    }

    @Override
    public void onResponse (HttpResponse response, boolean silent) {
        if (response.isSuccess()) {
            try {
                PropertyBag json = response.parseJsonMap();
                String error = json.getString("error");

                // An "error" field in a successful HTTP reply is reported instead of being passed
                // to the listener.
                if (error == null) {
                    // If the reply lacks a subscription bag, the listener gets the placeholder
                    // with unprecedented status, never null.
                    Subscription subscription = Subscription.parse(json.getBag("subscription"));

                    UserManager users = UserManager.getInstance();
                    UserAccount user = users.getCurrentUser();

                    // The cancellation event carries only the user id and whether the user has
                    // orders.
                    EventBus.EventBuilder build = EventBus.begin(AnalyticsEvent.membershipCanceled);
                    build.put("user_id", user.userId);
                    build.put("has_orders", user.hasOrders);
                    build.send();

                    listener.onUnsubscribed(subscription);
                } else {
                    ApiHelper.reportError("unsubscribe", error);
                }
            } catch (Exception ex) {
                ApiHelper.reportException("unsubscribe", ex);
            }
        } else {
            ApiHelper.reportHttpFailure("unsubscribe", response);
        }
    }

    public interface UnsubscribeListener {
        void onUnsubscribed (Subscription aSubscription);
    }
}
