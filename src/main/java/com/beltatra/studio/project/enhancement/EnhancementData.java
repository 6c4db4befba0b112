/*
 * Holds one enhancement option read from a property bag, with each value fixed when the object is
 * built.
 */
package com.beltatra.studio.project.enhancement;

import com.beltatra.presto.util.PropertyBag;

/**
 * This class holds data pertaining to an enhancement option.
 */
public class EnhancementData {

	public final String code;
	public final String name;
	public final String description;
	public final String iconName;


	public EnhancementData(PropertyBag bag) {
		code = bag.getString("code");
		name = bag.getString("name");
		// The description and icon come from the "desc" and "icon" keys.
		description = bag.getString("desc");
		iconName = bag.getString("icon");
	}

}
