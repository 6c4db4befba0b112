/*
 * Receives analytics events from EventBus and supplies a sink per key for builder events.
 */
package com.beltatra.presto.analytics;

public interface EventListener
{
    void onEvent(EventKey key);

    void onEventWithData(EventKey key, String data);

    void flush();

    void onNamed(String name);

    EventSink sinkFor(EventKey key);
}
