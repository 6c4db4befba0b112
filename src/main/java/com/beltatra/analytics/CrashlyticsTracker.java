/*
 * Starts Crashlytics through Fabric and listens on the event bus only to attach the current user's
 * id and email to crash reports whenever a data-carrying event arrives. It sends no analytics of
 * its own: sinkFor returns no sink.
 */
package com.beltatra.analytics;

import com.beltatra.presto.Presto;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.analytics.EventKey;
import com.beltatra.presto.analytics.EventListener;
import com.beltatra.presto.analytics.EventSink;
import com.beltatra.presto.util.Log2;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

public class CrashlyticsTracker implements EventListener {

    /**
     * Subscribes generally but, unlike the other trackers, registers for none of the
     * AnalyticsEvent groups.
     */
    public CrashlyticsTracker() {
        io.fabric.sdk.android.Fabric.with(Presto.activity(), new com.crashlytics.android.Crashlytics());
        EventBus.getInstance().addListener(this);
    }

    @Override
    public void onEvent(EventKey event) {
    }

    /**
     * The event and data are ignored, and only the identity attached to later crash reports is
     * updated.
     */
    @Override
    public void onEventWithData(EventKey event, String data) {
        UserAccount user = UserManager.getInstance().getCurrentUser();
        Log2.logIf(user != null, "Cannot track null user.");
        com.crashlytics.android.Crashlytics.setUserIdentifier(user.userId);
        com.crashlytics.android.Crashlytics.setUserEmail(user.email);
    }

    @Override
    public void onNamed(String name) {
    }

    @Override
    public EventSink sinkFor(EventKey event) {
        return null;
    }

    @Override
    public void flush() {
    }
}
