/*
 * Builds Module objects by reflection from a property bag, and maps the bag's presentation key to
 * a PresentMode. createModule loads the class named by the type key and calls its constructor that
 * takes a single PropertyBag, passing the same bag in. Any failure is logged and yields null.
 * create exposes this through ModuleProvider, so the factory can be passed wherever a provider is
 * expected.
 */
package com.beltatra.presto.window.module;

import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.window.PresentMode;

import java.lang.reflect.Constructor;

//-----------------------------------------------------------
public class ModuleFactory implements ModuleProvider
{
	//-----------------------------------------------------------------
	public static PresentMode getPresentation(PropertyBag properties)
	//-----------------------------------------------------------------
	{
		// Any value other than push or form falls to PRESENT_WINDOW, e.g. "sheet" gives a plain
		// window.
		final String presentation = properties.getStringOr("presentation", "window");
		if ("push".equals(presentation))
		{
			return PresentMode.PUSH_WINDOW;
		}
		else if ("form".equals(presentation))
		{
			return PresentMode.PRESENT_AS_FORM;
		}
		else  // default presentation type
		{
			return PresentMode.PRESENT_WINDOW;
		}
	}

	//-----------------------------------------------------------
	public static Module createModule(PropertyBag properties)
	//-----------------------------------------------------------
	{
		try
		{
			String type = properties.getString("type");
			Class<?> clazz = Class.forName(type);
			// The class must declare a constructor taking exactly one PropertyBag; a class without
			// one throws here and ends in the catch.
			Constructor<?> ctor = clazz.getDeclaredConstructor(PropertyBag.class);
			return (Module) ctor.newInstance(properties);
		}
		catch (Throwable ex)
		{
			// Catching Throwable also covers a class that isn't found, a constructor that throws
			// and a failed cast to Module, so callers must check for null.
			Log2.logErrorWithCause("unknown module type", ex);
			return null;
		}
	}

	@Override
	public Module create(PropertyBag item)
	{
		return createModule(item);
	}
}
