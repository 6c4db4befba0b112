// Stand-in for Mixpanel. Nothing is sent; events, identities and the people profile are kept in
// the public static fields below (for tests to read) and written to the log. Tracked events carry
// the super properties merged with their own, as Mixpanel sends them.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MixpanelAPI
{
    public interface People
    {
        void identify(String distinctId);

        void set(String propertyName, Object value);

        void setPushRegistrationId(String registrationId);

        void trackCharge(double amount, JSONObject properties);

        void increment(String name, double increment);
    }

    public static final class Event
    {
        public final String name;
        public final Map<String, Object> properties;

        Event(String name, Map<String, Object> properties)
        {
            this.name = name;
            this.properties = properties;
        }
    }

    public static final class Charge
    {
        public final double amount;
        public final JSONObject properties;

        Charge(double amount, JSONObject properties)
        {
            this.amount = amount;
            this.properties = properties;
        }
    }

    private static final String TAG = "MixpanelAPI";

    private static MixpanelAPI instance;

    /** Read by tests: the project token given to getInstance. */
    public static String token;
    /** Read by tests: super properties, added to every tracked event. */
    public static final Map<String, Object> superProperties = new HashMap<String, Object>();
    /** Read by tests: tracked events, oldest first. */
    public static final List<Event> trackedEvents = new ArrayList<Event>();
    /** Read by tests: aliases made, alias to original id. */
    public static final Map<String, String> aliases = new HashMap<String, String>();
    /** Read by tests: the distinct id, a random one until identify is called. */
    public static String distinctId = UUID.randomUUID().toString();
    /** Read by tests: the id of the people profile. */
    public static String peopleDistinctId;
    /** Read by tests: the people profile's properties; increments add to numbers here. */
    public static final Map<String, Object> peopleProperties = new HashMap<String, Object>();
    /** Read by tests: the push registration id of the people profile. */
    public static String pushRegistrationId;
    /** Read by tests: charges tracked on the people profile, oldest first. */
    public static final List<Charge> charges = new ArrayList<Charge>();

    private final People people = new People()
    {
        @Override
        public void identify(String id)
        {
            peopleDistinctId = id;
            Log.i(TAG, "People identify " + id);
        }

        @Override
        public void set(String propertyName, Object value)
        {
            peopleProperties.put(propertyName, value);
            Log.i(TAG, "People set " + propertyName + " = " + value);
        }

        @Override
        public void setPushRegistrationId(String registrationId)
        {
            pushRegistrationId = registrationId;
            Log.i(TAG, "People push id " + registrationId);
        }

        @Override
        public void trackCharge(double amount, JSONObject properties)
        {
            charges.add(new Charge(amount, properties));
            Log.i(TAG, "People charge " + amount + " " + properties);
        }

        @Override
        public void increment(String name, double increment)
        {
            Object value = peopleProperties.get(name);
            double total = (value instanceof Number ? ((Number) value).doubleValue() : 0) + increment;
            peopleProperties.put(name, total);
            Log.i(TAG, "People increment " + name + " to " + total);
        }
    };

    public static MixpanelAPI getInstance(Context context, String projectToken)
    {
        if (instance == null)
        {
            instance = new MixpanelAPI();
        }
        token = projectToken;
        return instance;
    }

    public void registerSuperPropertiesMap(Map<String, Object> properties)
    {
        superProperties.putAll(properties);
        Log.i(TAG, "Super properties " + superProperties);
    }

    public void trackMap(String eventName, Map<String, Object> properties)
    {
        Map<String, Object> all = new HashMap<String, Object>(superProperties);
        if (properties != null)
        {
            all.putAll(properties);
        }
        trackedEvents.add(new Event(eventName, all));
        Log.i(TAG, "Track " + eventName + " " + all);
    }

    public void alias(String alias, String original)
    {
        aliases.put(alias, original);
        Log.i(TAG, "Alias " + alias + " for " + original);
    }

    public String getDistinctId()
    {
        return distinctId;
    }

    public void identify(String id)
    {
        distinctId = id;
        Log.i(TAG, "Identify " + id);
    }

    public People getPeople()
    {
        return people;
    }

    public void flush()
    {
        Log.i(TAG, "Flush: " + trackedEvents.size() + " events kept, none sent.");
    }
}
