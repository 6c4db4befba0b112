/*
 * Holds one industry parsed from a property bag, with the platforms it offers, each built with
 * this industry as its owner; findTarget searches those platforms in order for a target id.
 */
package com.beltatra.industry;

import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;

public class Industry {

    public final String id;
    public final String title;
    final String prompt;
    final String desc;
    final String icon;
    final ObjectList<Platform> platforms;

    Industry(PropertyBag data) {
        id = data.getString("id");
        title = data.getString("title");
        prompt = data.getString("prompt");
        desc = data.getString("desc");
        icon = data.getString("icon");
        ObjectList<PropertyBag> platformBags = data.getList("platforms");

        platforms = new ObjectList<>(platformBags.size());

        for (PropertyBag platformBag : platformBags) {
            platforms.add(new Platform(this, platformBag));
        }

    }

    /**
     * Returns the first match in platform order, or null when no platform holds the id.
     */
    Target findTarget(String id) {
        for (Platform p : platforms) {
            Target target = p.findTarget(id);
            if (target != null) {
                return target;
            }
        }
        return null;
    }


}
