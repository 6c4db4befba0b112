/*
 * Subscribes the current user to a plan: subscribe posts the plan id, payment nonce and user id as
 * JSON, and onResponse handles the server's reply. A successful reply with no error field yields
 * the subscription and the new credit balance. It then logs a membership-created event and calls
 * the listener. Errors in the body, parse exceptions and HTTP failures are each reported, and the
 * listener is not called for any of them.
 */
package com.beltatra.studio.membership;

import com.beltatra.AnalyticsEvent;
import com.beltatra.api.ApiHelper;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.json.Json;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

import java.math.BigDecimal;

public class Subscriber implements ResponseCallback {

    private MembershipPlan plan;
    private SubscribeListener listener;

    /**
     * Stores the plan and listener for onResponse, so one instance serves one request; a second
     * call overwrites both fields.
     */
    public void subscribe (MembershipPlan aPlan, String nonce, SubscribeListener aListener) {
        plan = aPlan;
        listener = aListener;

        UserManager users = UserManager.getInstance();
        UserAccount user = users.getCurrentUser();

        PropertyBag json = new PropertyBag();
        json.putString("planId", plan.planId);
        json.putString("nonce", nonce);
        json.putString("planId", plan.planId);
        json.putString("userId", user.userId);

        // The same JSON string is both the request body and the input for the request headers.
        String fullJson = Json.toJson(json);

        String url = ApiHelper.apiUrl("subscribe");
        HttpRequests.post(url, "application/json", fullJson, "application/json",
            ApiHelper.buildHeaders(fullJson), false, this);
    }

    @Override
    public void onResponse (HttpResponse response, boolean silent) {
        if (response.isSuccess()) {
            try {
                PropertyBag json = response.parseJsonMap();
                String error = json.getString("error");

                // An "error" field in an otherwise successful HTTP response is treated as failure.
                if (error == null) {
                    // A missing subscription bag yields the placeholder with unprecedented status
                    // from Subscription.parse, not null; an unknown status code throws and lands
                    // in the catch below.
                    Subscription subscription = Subscription.parse(json.getBag("subscription"));
                    // The server's credit total arrives as a double and is turned into a
                    // BigDecimal for the listener.
                    BigDecimal credits = BigDecimal.valueOf(json.getDouble("userCredits"));

                    UserManager users = UserManager.getInstance();
                    UserAccount user = users.getCurrentUser();

                    EventBus.EventBuilder build = EventBus.begin(AnalyticsEvent.membershipCreated);
                    build.put("user_id", user.userId);
                    build.put("has_orders", user.hasOrders);
                    build.put("pack_id", plan.planId);
                    build.put("pack_name", plan.name);
                    // The price is logged as a double here, while the invoice window's events pass
                    // the BigDecimal itself.
                    build.put("pack_price", plan.price.doubleValue());
                    build.send();

                    // Called only after the event is sent; if building the event throws, the
                    // listener is skipped and the exception is reported.
                    listener.onSubscribed(subscription, credits);
                } else {
                    ApiHelper.reportError("subscribe", error);
                }
            } catch (Exception ex) {
                ApiHelper.reportException("subscribe", ex);
            }
        } else {
            ApiHelper.reportHttpFailure("subscribe", response);
        }
    }

    public interface SubscribeListener {
        void onSubscribed (Subscription aSubscription, BigDecimal aUserCredits);
    }
}
