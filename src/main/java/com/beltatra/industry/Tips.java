/*
 * Holds a platform's optional tips: a prompt, an icon name and an ordered list of tip strings
 * copied from the bag.
 */
package com.beltatra.industry;

import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;

class Tips {

    final String prompt;
    final String icon;
    final ObjectList<String> items;

    private Tips(PropertyBag data) {
        prompt = data.getString("prompt");
        icon = data.getString("icon");
        ObjectList<String> tipItems = data.getList("items");
        items = new ObjectList<>(tipItems.size());
        for (String tipItem : tipItems) {
            items.add(tipItem);
        }
    }


    /**
     * Returns null for a null bag, which Platform keeps to mean the platform has no tips.
     */
    static Tips parse(PropertyBag data) {
        return data != null ? new Tips(data) : null;
    }
}
