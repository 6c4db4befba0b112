/*
 * Turns a successful lookbook response into a DesignLibrary on a background thread, then installs
 * it as the app's library on the main thread. A loading window is shown as soon as the task is
 * constructed and hidden after the outcome is reported, whether parsing worked or not. The
 * callback may be null, in which case only the library is replaced.
 */
package com.beltatra.studio.project.lookbook;

import android.os.AsyncTask;

import com.beltatra.BeltatraApp;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.util.AppUtils;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.window.LoadingWindow;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.design.DesignLibrary;
import com.beltatra.studio.project.design.Lookbook;

class LookbookLoadTask extends AsyncTask<Void, Void, DesignLibrary>
{
	private HttpResponse response;
	private LookbookLoader.LoadCallback callback;

	LookbookLoadTask(HttpResponse response, LookbookLoader.LoadCallback callback)
	{
		this.response = response;
		this.callback = callback;
		LoadingWindow.show();
	}

	@Override
	protected DesignLibrary doInBackground(Void... params)
	{
		DesignLibrary library;
		try {
			PropertyBag data = response.parseJsonMap();
			String baseUrl = data.getString("baseURL");
			ObjectList<PropertyBag> books = data.getList("lookbooks");
			ObjectList<Lookbook> lookbooks = new ObjectList<>(books.size());
			for (PropertyBag bp : books) {
				lookbooks.add(new LookbookEntry(bp, baseUrl));
			}
			// The load time is passed to the library along with the parsed lookbooks.
			long now = AppUtils.nowMillis();
			library = new DesignLibrary(lookbooks, now);
		}
		catch (Throwable t) {
			// Any Throwable during parsing is logged and turned into a null result, which
			// onPostExecute reports as a parse error.
			Log2.logThrowable(t);
			library = null;
		}
		return library;
	}

	@Override
	protected void onPostExecute(DesignLibrary result)
	{
		if (result != null) {
			// The new library replaces the app-wide one before the callback runs, so onSuccess can
			// already read it.
			BeltatraApp.get().mDesignLibrary = result;
			if (callback != null) {
				callback.onSuccess();
			}
		}
		else {
			if (callback != null) {
				String errmsg = StringUtil.getResourceString(R.string.err_lookbook_parse);
				callback.onError(errmsg);
			}
		}

		// Hidden after either branch's callback has run.
		LoadingWindow.hide();
	}
}
