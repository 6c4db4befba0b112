package com.beltatra.studio.about;

import android.widget.TextView;

import com.beltatra.AnalyticsEvent;
import com.beltatra.presto.Presto;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.studio.biz.R;

import java.util.Calendar;

//---------------------------------------------------------
class AboutWindow extends BaseWindow
//---------------------------------------------------------
{
	//---------------------------------------------------------------
	AboutWindow()
	//---------------------------------------------------------------
	{
		super(R.layout.about_window, AnalyticsEvent.aboutWindow);

		// Taken from the device calendar when the window is built, so an open window keeps the
		// year it started with.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		StringUtil.TextTemplate templ = StringUtil.createTemplate(R.string.aboutwindow_version);
		templ.withKeys("{ver}");
		templ.replaceKeys(Presto.get().mAppInfo.versionName);
		String version = templ.getResult();

		// The layout given to super must contain both text views looked up here.
		TextView versionView = rootView.findViewById(R.id.aboutwindow_version);
		versionView.setText(version);

		templ = StringUtil.createTemplate(R.string.aboutwindow_copyright);
		templ.withKeys("{year}");
		templ.replaceKeys(Integer.toString(year));
		String copyright = templ.getResult();

		TextView copyRightView = rootView.findViewById(R.id.aboutwindow_copyright);
		copyRightView.setText(copyright);
	}
}
