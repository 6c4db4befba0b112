/*
 * Source of Module objects built from an item's property bag; ModuleListWindow treats a null
 * result as no module.
 */
package com.beltatra.presto.window.module;

import com.beltatra.presto.util.PropertyBag;

public interface ModuleProvider
{
	 Module create(PropertyBag item);
}
