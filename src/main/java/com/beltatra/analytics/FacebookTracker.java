package com.beltatra.analytics;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.beltatra.AnalyticsEvent;
import com.beltatra.presto.Presto;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.analytics.EventKey;
import com.beltatra.presto.analytics.EventListener;
import com.beltatra.presto.analytics.EventSink;
import com.beltatra.presto.util.Log2;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Thin wrapper to convert our internal Events into
 * facebook specific events
 */
public class FacebookTracker implements EventListener {

    /**
     * Creates the logger from the current activity before subscribing, so that bus events never
     * reach a null logger.
     */
    public FacebookTracker() {
        facebookLogger = AppEventsLogger.newLogger(Presto.activity());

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
     * Only signedUp is acted on. Its data string is sent both as target and as
     * fb_registration_method under Facebook's complete-registration event.
     */
    @Override
    public void onEventWithData(EventKey event, String data) {
        if (event == AnalyticsEvent.signedUp) {
            UserAccount user = UserManager.getInstance().getCurrentUser();
            Log2.logIf(user != null, "Cannot track null user.");
            Bundle bundle = new Bundle();
            bundle.putString("target", data);
            bundle.putString("action", "signup");
            // The user's trackingType is sent under the key "user type", which contains a space.
            bundle.putString("user type", user.trackingType);
            bundle.putString("fb_registration_method", data);
            facebookLogger.logEvent("fb_mobile_complete_registration", bundle);
        }
    }

    @Override
    public void onNamed(String name) {
    }

    /**
     * A new transaction for each event keeps parameters and revenue separate between events.
     */
    @Override
    public EventSink sinkFor(final EventKey event) {
        return new FacebookTransaction(event);
    }

    @Override
    public void flush() {
    }

    private AppEventsLogger facebookLogger;

    // Internal event transaction
    // for tracking of revenue etc
    private class FacebookTransaction implements EventSink {

        private BigDecimal revenue;

        FacebookTransaction(EventKey eventToTrack) {
            event = eventToTrack;
            parameters = new Bundle();
        }

        /**
         * Stores the value's string form in the Bundle.
         */
        @Override
        public void put(String key, Object value) {
            parameters.putString(key, value.toString());
        }

        @Override
        public void putAmount(BigDecimal amount) {
            revenue = amount;
        }

        /**
         * For an event with revenue, logPurchase reports the amount in USD together with the
         * collected parameters, unlike the AppsFlyer purchase, which drops them.
         */
        @Override
        public void send() {
            if (revenue != null) {
                facebookLogger.logPurchase(revenue, Currency.getInstance("USD"), parameters);
                // Logged only when revenue is set, the event is newOrder, and the current user's
                // hasOrders is false.
                if (event == AnalyticsEvent.newOrder && !UserManager.getInstance().getCurrentUser().hasOrders) {
                    facebookLogger.logEvent("fb_mobile_level_achieved", parameters);
                }
            }
            // Always logged last under the event's own name, with the same parameters as the
            // purchase.
            facebookLogger.logEvent(event.getName(), parameters);
        }

        private final EventKey event;
        private final Bundle parameters;
    }
}
