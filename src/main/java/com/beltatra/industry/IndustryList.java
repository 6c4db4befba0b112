/*
 * Loads the industry catalogue from the Industries.json asset and answers lookups across it.
 * Loading happens only in the business app; otherwise the list stays empty, so the count is zero
 * and every lookup returns null. The default platform is resolved by id only after all industries
 * are added, because findPlatform walks the industries already in the list.
 */
package com.beltatra.industry;

import com.beltatra.BeltatraApp;
import com.beltatra.presto.util.FileUtil;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;

public class IndustryList {

    private final ObjectList<Industry> industries;
    private Platform defaultPlatform;

    public IndustryList() {

        industries = new ObjectList<>();

        BeltatraApp app = BeltatraApp.get();
        if (app.isBusinessApp()) {
            PropertyBag data = FileUtil.readAssetProperties("Industries.json");
            ObjectList<PropertyBag> industryBags = data.getList("industries");
            for (PropertyBag industryBag : industryBags) {
                industries.add(new Industry(industryBag));
            }
            String platformId = data.getString("defaultplatform");
            defaultPlatform = findPlatform(platformId);
            Log2.logIf(defaultPlatform != null, "No default business platform found in Industries.json");
        }
    }

    /**
     * A null id skips the search; otherwise the first match in industry order wins.
     */
    public Target findTarget(String targetId) {
        Target target = null;
        if (targetId != null) {
            for (Industry i : industries) {
                target = i.findTarget(targetId);
                if (target != null) {
                    break;
                }
            }
        }
        return target;
    }

    int industryCount() {
        return industries.size();
    }

    Industry industryAt(int n) {
        return industries.get(n);
    }

    Platform getDefaultPlatform() {
        return defaultPlatform;
    }

    /**
     * A null id matches nothing, since equals(null) is false.
     */
    public Platform findPlatform(String id) {
        for (Industry i : industries) {
            for (Platform p : i.platforms) {
                if (p.id.equals(id)) {
                    return p;
                }
            }
        }
        return null;
    }

}
