/*
 * Holds one platform of an industry: its id, title, output targets and optional tips, all parsed
 * from a property bag, with lookup of a target by id.
 */
package com.beltatra.industry;

import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;

public class Platform {

    public final Industry industry;
    public final String id;
    public final String title;
    public final ObjectList<Target> targets;
    final Tips tips;

    /**
     * Each Target keeps this platform as its owner. tips is null when the data has no "tips" bag.
     */
    Platform(Industry industry, PropertyBag data) {
        this.industry = industry;
        id = data.getString("id");
        title = data.getString("title");
        ObjectList<PropertyBag> targetBags = data.getList("targets");
        targets = new ObjectList<>(targetBags.size());
        for (PropertyBag t : targetBags) {
            targets.add(new Target(this, t));
        }
        tips = Tips.parse(data.getBag("tips"));
    }

    /**
     * Throws if the platform has no targets; callers opening a project rely on there being at
     * least one.
     */
    Target firstTarget() {
        return targets.get(0);
    }

    /**
     * Returns the first target whose id matches, or null.
     */
    Target findTarget(String id) {
        for (Target target : targets) {
            if (target.id.equals(id)) {
                return target;
            }
        }
        return null;
    }


}
