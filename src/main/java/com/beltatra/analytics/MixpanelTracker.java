package com.beltatra.analytics;

import com.beltatra.AnalyticsEvent;
import com.beltatra.BeltatraApp;
import com.beltatra.presto.Presto;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.analytics.EventKey;
import com.beltatra.presto.analytics.EventListener;
import com.beltatra.presto.analytics.EventSink;
import com.beltatra.presto.util.FilePropertyMap;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends analytics events and user profiles to Mixpanel. The constructor subscribes to the four
 * event groups and registers the app version as a super property sent with events. Data-carrying
 * events refresh the people profile, aliasing the anonymous id once per install through a flag in
 * the settings file. Each sink collects raw property objects and an optional amount, and send
 * records a charge with profile counters before tracking the named event.
 */
public class MixpanelTracker implements EventListener {

    /**
     * The token comes from a string resource, and the SDK instance is bound to the current
     * activity.
     */
    public MixpanelTracker() {
        String token = StringUtil.getResourceString(R.string.mixpanel_token);
        mixpanel = MixpanelAPI.getInstance(Presto.activity(), token);
        EventBus.getInstance().addListener(this);
        AnalyticsEvent.registerAuthEvents(this);
        AnalyticsEvent.registerEngagementEvents(this);
        AnalyticsEvent.registerPaymentEvents(this);
        AnalyticsEvent.registerMembershipEvents(this);

        // The version super property is registered once here, so a version change is picked up
        // only when a new tracker is constructed.
        PropertyBag properties = new PropertyBag();
        String version = Presto.get().mAppInfo.versionName;
        properties.putString("version", version);
        mixpanel.registerSuperPropertiesMap(properties.values);
    }

    /**
     * Plain events are tracked by name with no properties of their own.
     */
    @Override
    public void onEvent(EventKey event) {
        mixpanel.trackMap(event.getName(), null);
    }

    @Override
    public void onEventWithData(EventKey event, String data) {
        updateUserProfile();
    }

    /**
     * Links Mixpanel's anonymous id to the user id, identifies both the event stream and the
     * people profile, and copies the name, email and push token fields.
     */
    private void updateUserProfile() {
        UserAccount user = UserManager.getInstance().getCurrentUser();
        Log2.logIf(user != null, "Cannot track null user.");
        FilePropertyMap settings = BeltatraApp.get().mSettings;
        // The flag persists in the settings file, so alias runs once per install, even across
        // different users who sign in later.
        if (!settings.values.containsKey("mixpanelHasRegisteredUser")) {
            mixpanel.alias(user.userId, mixpanel.getDistinctId());
            settings.putBoolean("mixpanelHasRegisteredUser", true);
            settings.save();
        }
        // Identifies after the alias so that later events are tied to the user id.
        mixpanel.identify(user.userId);
        MixpanelAPI.People profile = mixpanel.getPeople();
        profile.identify(user.userId);
        profile.set("Id", user.userId);
        profile.set("$email", user.email);
        if (user.name != null) {
            profile.set("$first_name", user.name);
        }
        if (user.lastName != null) {
            profile.set("$last_name", user.lastName);
        }
        // $name is set when either part exists, so getFullName may be called with one of the two
        // parts null.
        if (user.name != null || user.lastName != null) {
            profile.set("$name", user.getFullName());
        }
        // Uses the stored push token only when it is non-null and non-empty.
        String pushToken = BeltatraApp.get().mPushToken;
        if (pushToken != null && !pushToken.isEmpty()) {
            profile.setPushRegistrationId(pushToken);
        }
    }

    /**
     * Treats the passed name as a push registration id for the current profile.
     */
    @Override
    public void onNamed(String name) {
        mixpanel.getPeople().setPushRegistrationId(name);
    }

    @Override
    public EventSink sinkFor(final EventKey event) {
        return new MixpanelTransaction(event);
    }

    /**
     * Records a people charge with a local-time $time and the sink's properties, then updates
     * profile counters by event type. Any exception, such as a JSON error, is logged and
     * swallowed, so send still tracks the event itself.
     */
    private void trackRevenue(EventKey eventKey, BigDecimal value, PropertyBag propertyBag) {
        try {
            // A new formatter is created on each call, using the device's default time zone and no
            // zone suffix.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            JSONObject properties = new JSONObject();
            properties.put("$time", dateFormat.format(new Date()));
            for (Map.Entry<String, Object> entry : propertyBag.values.entrySet()) {
                properties.put(entry.getKey(), entry.getValue());
            }
            double amount = value.doubleValue();
            MixpanelAPI.People profile = mixpanel.getPeople();
            // Adds every revenue amount, including zero, to the running "revenue" total after
            // recording the charge.
            profile.trackCharge(amount, properties);
            profile.increment("revenue", amount);
            if (eventKey == AnalyticsEvent.newOrder) {
                profile.increment("orders", 1.0);
                // A newOrder always adds one to "orders" and then one to either "free trials" or
                // "paid orders", depending on the "free_trial" property.
                if (propertyBag.getBoolean("free_trial")) {
                    profile.increment("free trials", 1.0);
                } else {
                    profile.increment("paid orders", 1.0);
                }
            } else if (eventKey == AnalyticsEvent.reeditOrder) {
                // compareTo ignores scale, so 0.00 counts as a free re-edit where equals(ZERO)
                // would not. For example, 0.00 increments "reedits" and 4.99 increments "paid
                // reedits".
                if (value.compareTo(BigDecimal.ZERO) == 0) {
                    profile.increment("reedits", 1.0);
                } else {
                    profile.increment("paid reedits", 1.0);
                }
            }
        } catch (Exception ex) {
            Log2.logException(ex);
        }
    }

    /**
     * Pushes Mixpanel's queued events and profile updates immediately.
     */
    @Override
    public void flush() {
        mixpanel.flush();
    }

    private MixpanelAPI mixpanel;

    private class MixpanelTransaction implements EventSink {

        private BigDecimal revenue;

        public MixpanelTransaction(EventKey eventToTrack) {
            mEvent = eventToTrack;
            mProperties = new PropertyBag();
        }

        /**
         * Keeps the value object as is rather than its string, so typed values such as booleans
         * can be read later by trackRevenue.
         */
        @Override
        public void put(String property, Object value) {
            mProperties.putObject(property, value);
        }

        @Override
        public void putAmount(BigDecimal amount) {
            revenue = amount;
        }

        /**
         * The charge and its counters are recorded before the named event, and the event is
         * tracked whether or not an amount was set.
         */
        @Override
        public void send() {
            if (revenue != null) {
                trackRevenue(mEvent, revenue, mProperties);
            }
            mixpanel.trackMap(mEvent.getName(), mProperties.values);
        }

        private final EventKey mEvent;
        private final PropertyBag mProperties;
    }
}
