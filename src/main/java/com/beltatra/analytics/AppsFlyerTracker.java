/*
 * Forwards analytics events to the AppsFlyer SDK. The constructor initialises and starts the SDK,
 * sets its currency to USD, and subscribes itself both generally and to the four event groups. A
 * data-carrying event refreshes the customer identity. Callers get a fresh transaction for each
 * event from sinkFor, fill it with put and putAmount, and then call send, which may emit extra
 * purchase and milestone events before the named one.
 */
package com.beltatra.analytics;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.beltatra.AnalyticsEvent;
import com.beltatra.attribution.AttributionHandler;
import com.beltatra.presto.Presto;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.analytics.EventKey;
import com.beltatra.presto.analytics.EventListener;
import com.beltatra.presto.analytics.EventSink;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

import java.math.BigDecimal;

public class AppsFlyerTracker implements EventListener {

    /**
     * The SDK must be initialised with the resource key and the attribution handler before
     * startTracking and the deep-link call, and the bus subscriptions come last so that no event
     * reaches an uninitialised SDK.
     */
    public AppsFlyerTracker() {
        appsFlyer = AppsFlyerLib.getInstance();
        appsFlyer.init(StringUtil.getResourceString(R.string.appsflyer_key), AttributionHandler.getInstance(), WindowManager.get().getApplicationContext());
        appsFlyer.startTracking(WindowManager.get().getApplication());
        appsFlyer.sendDeepLinkData(Presto.activity());
        appsFlyer.setCurrencyCode("USD");
        EventBus.getInstance().addListener(this);
        AnalyticsEvent.registerAuthEvents(this);
        AnalyticsEvent.registerEngagementEvents(this);
        AnalyticsEvent.registerPaymentEvents(this);
        AnalyticsEvent.registerMembershipEvents(this);
    }

    @Override
    public void onEvent(EventKey event) {
    }

    /**
     * Ignores both the event and its data and only pushes the current user's id and email to
     * AppsFlyer as the customer identity.
     */
    @Override
    public void onEventWithData(EventKey event, String data) {
        UserAccount user = UserManager.getInstance().getCurrentUser();
        Log2.logIf(user != null, "Cannot track null user.");
        appsFlyer.setCustomerUserId(user.userId);
        appsFlyer.setUserEmails(new String[]{user.email});
    }

    @Override
    public void onNamed(String name) {
    }

    /**
     * Returns a new transaction each time, so properties and revenue never leak between events.
     */
    @Override
    public EventSink sinkFor(final EventKey event) {
        return new AppsFlyerTransaction(event);
    }

    @Override
    public void flush() {
    }

    private AppsFlyerLib appsFlyer;

    /**
     * Collects string properties and an optional amount for one event until send is called.
     */
    private class AppsFlyerTransaction implements EventSink {

        private BigDecimal revenue;

        AppsFlyerTransaction(EventKey eventToTrack) {
            event = eventToTrack;
            properties = new PropertyBag();
        }

        /**
         * Stores the value's string form, so the properties map holds only strings.
         */
        @Override
        public void put(String key, Object value) {
            properties.putString(key, value.toString());
        }

        @Override
        public void putAmount(BigDecimal amount) {
            revenue = amount;
        }

        /**
         * With an amount set, up to three events are sent in this order. For example, a new_order
         * of 9.99 from a user whose hasOrders is false sends af_purchase, then af_level_achieved,
         * then new_order.
         */
        @Override
        public void send() {
            Context context = WindowManager.get().getApplicationContext();
            if (revenue != null) {
                // The purchase event carries only the revenue as a double and the currency, not
                // the properties collected with put.
                PropertyBag data = new PropertyBag();
                data.putDouble("af_revenue", revenue.doubleValue());
                data.putString("af_currency", "USD");
                appsFlyer.trackEvent(context, "af_purchase", data.values);
                // The first-order milestone is checked only inside the revenue branch, so a
                // newOrder sent without putAmount never produces af_level_achieved.
                if (event == AnalyticsEvent.newOrder &&
                    !UserManager.getInstance().getCurrentUser().hasOrders) {
                    appsFlyer.trackEvent(context, "af_level_achieved", properties.values);
                }
            }
            // Sent whether or not an amount was set, with the collected properties.
            appsFlyer.trackEvent(context, event.getName(), properties.values);
        }

        private final EventKey event;
        private final PropertyBag properties;
    }
}
