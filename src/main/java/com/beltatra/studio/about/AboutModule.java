/*
 * Module that opens the about window. The constructor reads the presentation choice from its
 * property bag once, through ModuleFactory.getPresentation. Each execute call builds a new
 * AboutWindow and shows it in that mode. Its single-PropertyBag constructor is the one
 * ModuleFactory.createModule looks up by reflection.
 */
package com.beltatra.studio.about;

import androidx.annotation.Keep;

import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.window.PresentMode;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.presto.window.module.Module;
import com.beltatra.presto.window.module.ModuleFactory;

//---------------------------------------------------------
@Keep
public class AboutModule implements Module
//---------------------------------------------------------
{
	private final PresentMode mPresentation;

	//---------------------------------------------------------------
	public AboutModule(PropertyBag properties)
	//---------------------------------------------------------------
	{
		super();
		mPresentation = ModuleFactory.getPresentation(properties);
	}

	//---------------------------------------------------------------
	@Override
	public void execute()
	//---------------------------------------------------------------
	{
		// A fresh window on every call, so a dismissed window is not reused.
		AboutWindow window = new AboutWindow();
		WindowManager.get().showWindow(window, mPresentation);
	}
}
