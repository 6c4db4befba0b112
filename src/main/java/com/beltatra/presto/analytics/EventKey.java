/*
 * Identifies an analytics event; EventBus uses instances as hash map keys.
 */
package com.beltatra.presto.analytics;

public interface EventKey
{
    String getName();
}
