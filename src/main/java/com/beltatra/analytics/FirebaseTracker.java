/*
 * Forwards analytics events to Firebase Analytics. Plain events set the current screen name,
 * data-carrying events set the user id and an email user property, and sinkFor gives each event
 * its own transaction. The transaction logs the named event and, for a first order, a
 * level_achieved milestone. Amounts are discarded, so Firebase never receives revenue from this
 * code.
 */
package com.beltatra.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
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

/**
 * Thin wrapper to convert our internal Events into
 * firebase specific events
 */
public class FirebaseTracker implements EventListener {

    public FirebaseTracker() {
        // Obtained from the current activity before the bus subscriptions so that handlers can use
        // it immediately.
        firebaseAnalytics = FirebaseAnalytics.getInstance(Presto.activity());

        EventBus.getInstance().addListener(this);
        AnalyticsEvent.registerAuthEvents(this);
        AnalyticsEvent.registerEngagementEvents(this);
        AnalyticsEvent.registerPaymentEvents(this);
        AnalyticsEvent.registerMembershipEvents(this);
    }

    /**
     * Treats every plain event as a screen change, passing the event name as the screen name and
     * no class override.
     */
    @Override
    public void onEvent(EventKey event) {
        firebaseAnalytics.setCurrentScreen(Presto.activity(), event.getName(), null);
    }

    /**
     * The event and data are ignored, and only the user id and an "email" user property are
     * refreshed.
     */
    @Override
    public void onEventWithData(EventKey event, String data) {
        UserAccount user = UserManager.getInstance().getCurrentUser();
        Log2.logIf(user != null, "Cannot track null user.");
        firebaseAnalytics.setUserId(user.userId);
        firebaseAnalytics.setUserProperty("email", user.email);
    }

    @Override
    public void onNamed(String name) {
    }

    /**
     * A fresh transaction for each event keeps parameter Bundles independent.
     */
    @Override
    public EventSink sinkFor(final EventKey event) {
        return new FirebaseTransaction(event);
    }

    @Override
    public void flush() {
    }

    private FirebaseAnalytics firebaseAnalytics;

    // Internal event transaction
    private class FirebaseTransaction implements EventSink {

        FirebaseTransaction(EventKey eventToTrack) {
            event = eventToTrack;
            parameters = new Bundle();
        }

        @Override
        public void put(String key, Object value) {
            parameters.putString(key, value.toString());
        }

        /**
         * Intentionally a no-op: revenue passed here is dropped, so send has no revenue branch.
         */
        @Override
        public void putAmount(BigDecimal amount) {
        }

        /**
         * Logs the event first. The milestone depends only on the event being newOrder and the
         * user's hasOrders being false, with no amount needed, unlike the Facebook and AppsFlyer
         * sinks.
         */
        @Override
        public void send() {
            firebaseAnalytics.logEvent(event.getName(), parameters);
            if (event == AnalyticsEvent.newOrder && !UserManager.getInstance().getCurrentUser().hasOrders) {
                firebaseAnalytics.logEvent("level_achieved", parameters);
            }
        }

        private final EventKey event;
        private final Bundle parameters;
    }
}
