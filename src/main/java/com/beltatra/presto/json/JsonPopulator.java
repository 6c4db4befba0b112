/*
 * Implemented by objects that fill a PropertyBag for JsonWriter to write.
 */
package com.beltatra.presto.json;

import com.beltatra.presto.util.PropertyBag;

public interface JsonPopulator {
    void populate(PropertyBag bag);
}
