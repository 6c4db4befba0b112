/*
 * Fans analytics events out to listeners through a lazily created singleton. dispatch,
 * dispatchWithData, dispatchByName and flushAll walk the general listener list in registration
 * order. begin instead creates a builder that asks each listener registered for one key for a
 * sink, then forwards put, putAmount and send to every sink. The two lists are filled separately:
 * addListener feeds the dispatch methods and addListenerFor feeds only the builder. begin reads
 * the singleton field directly, so getInstance must have been called first.
 */
package com.beltatra.presto.analytics;

import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.ObjectList;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class EventBus
{
    private static EventBus _instance;
    private final ObjectList<EventListener> _listeners = new ObjectList<EventListener>();
    private final Map<EventKey, ObjectList<EventListener>> _listenersByKey = new HashMap<EventKey, ObjectList<EventListener>>();

    private EventBus()
    {
    }

    /**
     * Returns null when no listener was ever registered for the key.
     */
    private ObjectList<EventListener> listenersFor(EventKey key)
    {
        return _listenersByKey.get(key);
    }

    public static EventBuilder begin(EventKey key)
    {
        return new EventBuilder(key);
    }

    public static EventBus getInstance()
    {
        if (_instance == null)
            _instance = new EventBus();
        return _instance;
    }

    public void flushAll()
    {
        for (EventListener el : _listeners)
            el.flush();
    }

    public void dispatch(EventKey key)
    {
        for (EventListener el : _listeners)
            el.onEvent(key);
    }

    public void dispatchWithData(EventKey key, String data)
    {
        for (EventListener el : _listeners)
            el.onEventWithData(key, data);
    }

    public void addListener(EventListener l)
    {
        _listeners.add(l);
    }

    /**
     * Duplicates are not checked, so a listener added twice for one key yields two sinks per
     * builder.
     */
    public void addListenerFor(EventListener l, EventKey key)
    {
        ObjectList<EventListener> list = _listenersByKey.get(key);
        if (list == null)
        {
            list = new ObjectList<EventListener>();
            _listenersByKey.put(key, list);
        }
        list.add(l);
    }

    public void dispatchByName(String name)
    {
        for (EventListener el : _listeners)
            el.onNamed(name);
    }

    public static class EventBuilder
    {
        private final ObjectList<EventSink> targets;

        /**
         * Requires getInstance to have run and at least one listener registered for key; each
         * listener's sinkFor is asked once, here.
         */
        public EventBuilder(EventKey key)
        {
            ObjectList<EventListener> list = _instance.listenersFor(key);
            targets = new ObjectList<EventSink>();
            for (EventListener el : list)
                targets.add(el.sinkFor(key));
        }

        public EventBuilder put(String key, Object value)
        {
            // Null values are dropped before reaching any sink, so sinks never receive a null from
            // this builder.
            if (value == null)
                return this;

            for (EventSink et : targets)
                et.put(key, value);

            return this;
        }

        public EventBuilder putAmount(BigDecimal total)
        {
            for (EventSink et : targets)
                et.putAmount(total);
            return this;
        }

        /**
         * Sinks are sent in listener order; a throw from one is logged and ends the loop, so sinks
         * after it are not sent.
         */
        public void send()
        {
            try
            {
                for (EventSink et : targets)
                    et.send();
            }
            catch (Throwable th)
            {
                Log2.logException(th);
            }
        }
    }
}
