/*
 * Collects values for one event from an EventBuilder, then sends it.
 */
package com.beltatra.presto.analytics;

import java.math.BigDecimal;

public interface EventSink
{
    void send();

    void put(String key, Object value);

    void putAmount(BigDecimal total);
}
