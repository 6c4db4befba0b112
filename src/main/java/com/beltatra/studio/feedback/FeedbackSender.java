/*
 * Posts a feedback score and comment to the rateapp API and, on success, logs an analytics event
 * and notifies the caller. send stores its arguments in fields, builds a JSON body with the
 * current user's id and the app version, and posts it with this object as the response callback.
 * onResponse later reads the saved score, comment and callback. One instance should therefore
 * carry one request at a time, because a second send before the reply overwrites them.
 */
package com.beltatra.studio.feedback;

import com.beltatra.AnalyticsEvent;
import com.beltatra.BeltatraApp;
import com.beltatra.api.ApiHelper;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.json.Json;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

//--------------------------------------------------------------------------
public class FeedbackSender implements ResponseCallback
//--------------------------------------------------------------------------
{
	/**
	 * Score, comment and callback are kept only so onResponse can use them when the reply arrives.
	 */
	private int score;
	private String comment;
	private SendCallback callback;

	//--------------------------------------------------
	public interface SendCallback
	//--------------------------------------------------
	{
		void onSent();
	}

	//----------------------------------------------------------------------------------------
	public void send(int score, String comment, boolean silent, SendCallback callback)
	//----------------------------------------------------------------------------------------
	{
		// Save for callback later
		this.score = score;
		this.comment = comment;
		this.callback = callback;

		PropertyBag request = new PropertyBag();

		final UserAccount user = UserManager.getInstance().getCurrentUser();
		// Logging is the only check here; a current user is required, since userId is read from it
		// below.
		Log2.logIf(user != null, "Cannot send feedback for a null user.");

		// Accents are stripped only from the text sent to the server; the analytics event in
		// onResponse uses the comment as typed.
		request.putString("feedback", StringUtil.stripAccents(comment));
		request.putInt("score", score);
		request.putString("userId", user.userId);
		request.putString("appVersion", BeltatraApp.get().mAppInfo.versionName);

		String jsonReq = Json.toJson(request);
		String url = ApiHelper.apiUrl("rateapp");
		// Headers are built from the serialized body, which is then posted unchanged.
		PropertyBag headers = ApiHelper.buildHeaders(jsonReq);

		// The silent flag is passed through unchanged, and this object receives the response.
		HttpRequests.post(url, "application/json", jsonReq, "application/json", headers, silent, this);
	}

	@Override
	public void onResponse(HttpResponse response, boolean silent)
	{
		if (response.isSuccess())
		{
			final UserManager userManager = UserManager.getInstance();
			// The user is read again at reply time and may be null by then, hence the null-safe
			// user_id.
			final UserAccount user = userManager.getCurrentUser();

			EventBus.EventBuilder event = EventBus.begin(AnalyticsEvent.appFeedback);
			event.put("user_id", user != null ? user.userId : null);
			event.put("rating", Integer.valueOf(score));
			event.put("comment", comment);
			event.send();

			// The callback is optional; null just skips the notification.
			if (callback != null)
			{
				callback.onSent();
			}
		}
		else
		{
			// On failure the callback is not called, so the caller gets no signal beyond
			// ApiHelper's report.
			ApiHelper.reportHttpFailure("rateapp", response);
		}
	}
}
