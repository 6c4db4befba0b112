/*
 * Module that opens the help list. The constructor reads the asset file named by the src key into
 * a property bag straight away, so the file is read when the module is built, not when it runs.
 * execute presents a new HelpWindow built from that bag as a form each time.
 */
package com.beltatra.studio.help;

import androidx.annotation.Keep;

import com.beltatra.presto.util.FileUtil;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.presto.window.module.Module;

//---------------------------------------------------------
@Keep
public class HelpModule implements Module
//---------------------------------------------------------
{
	private PropertyBag mDictionary;

	//---------------------------------------------------------------
	public HelpModule(PropertyBag properties)
	//---------------------------------------------------------------
	{
		final String filename = properties.getString("src");
		// The bag is kept as returned; HelpWindow reads its items list.
		mDictionary = FileUtil.readAssetProperties(filename);
	}

	//---------------------------------------------------------------
	@Override
	public void execute()
	//---------------------------------------------------------------
	{
		HelpWindow window = new HelpWindow(mDictionary);
		WindowManager.get().presentWindowAsForm(window, false);
	}
}
