/*
 * Describes one output size of a platform, read from a property bag, and writes itself back to a
 * bag through populate.
 */
package com.beltatra.industry;

import com.beltatra.presto.json.JsonPopulator;
import com.beltatra.presto.util.PropertyBag;

public class Target implements JsonPopulator {

    public final Platform platform;
    public final String id;
    public final String name;
    public final int width;
    public final int height;
    public final float aspect;
    public final String ratio;

    Target(Platform platform, PropertyBag data) {
        this.platform = platform;
        id = data.getString("id");
        name = data.getString("name");
        width = data.getInt("width");
        height = data.getInt("height");
        aspect = data.getFloat("aspect");
        ratio = data.getString("ratio");
    }

    /**
     * Also writes the owning platform's id as "platformId", which the constructor does not read,
     * so a saved bag records which platform the target came from.
     */
    @Override
    public void populate(PropertyBag bag) {
        bag.putString("platformId", platform.id);
        bag.putString("id", id);
        bag.putString("name", name);
        bag.putInt("width", width);
        bag.putInt("height", height);
        bag.putFloat("aspect", aspect);
        bag.putString("ratio", ratio);
    }
}
