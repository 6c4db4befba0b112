/*
 * Requests the lookbook list from the getlookbooks API endpoint and receives the reply as its own
 * ResponseCallback. A successful response is handed to LookbookLoadTask for parsing. A failed one
 * is logged, and its error text goes to the callback.
 */
package com.beltatra.studio.project.lookbook;

import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.Log2;
import com.beltatra.api.ApiHelper;

public class LookbookLoader implements ResponseCallback
{
	private LoadCallback callback;

	@Override
	public void onResponse(HttpResponse response, boolean silent)
	{
		if (response.isSuccess()) {
			LookbookLoadTask task = new LookbookLoadTask(response, callback);
			task.execute();
		}
		else {
			String errmsg = ApiHelper.responseErrorMessage(response);
			Log2.logDebug(errmsg);
			if (callback != null) {
				callback.onError(errmsg);
			}
		}
	}

	public void load(LoadCallback callback)
	{
		// Stored before the request starts because onResponse reads it. A second load replaces the
		// callback for any reply still pending.
		this.callback = callback;
		String url = ApiHelper.apiUrl("getlookbooks");
		HttpRequests.get(url, ApiHelper.buildHeaders(null), "application/json", false, false, this);
	}

	public interface LoadCallback
	{
		void onSuccess();
		void onError(String error);
	}
}
