// Stand-in for the Facebook SDK: app events. Nothing is sent; every event is kept in loggedEvents
// (for tests to read) and written to the log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger
{
    public static final class Event
    {
        public final String name;
        public final Double valueToSum;
        public final Bundle parameters;

        Event(String name, Double valueToSum, Bundle parameters)
        {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters;
        }
    }

    private static final String TAG = "AppEventsLogger";

    /**
     * Read by tests: every event logged by any logger, oldest first. Each keeps a copy of its
     * parameters as they were when logged.
     */
    public static final List<Event> loggedEvents = new ArrayList<Event>();

    public static AppEventsLogger newLogger(Context context)
    {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters)
    {
        record(new Event(eventName, null, new Bundle(parameters)));
    }

    /**
     * Logged as the event "fb_mobile_purchase", worth the amount, with the currency code in the
     * parameter "fb_currency".
     */
    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters)
    {
        Bundle purchase = new Bundle(parameters);
        purchase.putString("fb_currency", currency.getCurrencyCode());
        record(new Event("fb_mobile_purchase", purchaseAmount.doubleValue(), purchase));
    }

    private static void record(Event event)
    {
        loggedEvents.add(event);
        Log.i(TAG, event.name + (event.valueToSum != null ? " " + event.valueToSum : "") + " " + event.parameters);
    }
}
