/*
 * Posts a refund request to the refund API and reports the outcome to a Listener. send saves the
 * listener, builds a JSON body from the names, email and reason plus a nested device block from
 * app state, and posts it with this object as the callback. onResponse calls onSuccess only when
 * the HTTP call succeeded, the body parsed as a JSON map and that map has no error string; the
 * other paths call onFailure.
 */
package com.beltatra.studio.help;

import com.beltatra.BeltatraApp;
import com.beltatra.api.ApiHelper;
import com.beltatra.presto.json.Json;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.PropertyBag;

//--------------------------------------------------------------------------
public class RefundRequest implements ResponseCallback
//--------------------------------------------------------------------------
{
	// Listener
	public interface Listener
	{
		void onSuccess();

		void onFailure();
	}

	/**
	 * Set by send before the post; onResponse calls it without a null check.
	 */
	private Listener listener;

	//-----------------------------------------------------------
	@Override
	public void onResponse(HttpResponse response, boolean silent)
	//-----------------------------------------------------------
	{
		if (response.isSuccess())
		{
			try
			{
				PropertyBag result = response.parseJsonMap();
				// An error key with any string value counts as a rejection, even when the HTTP
				// status was a success.
				if (result.getString("error") == null)
				{
					listener.onSuccess();
					return;
				}
				listener.onFailure();
				return;
			}
			catch (Exception ex)
			{
				// ignored
			}
		}
		// Reached for a non-success reply, or when an exception in the try block was swallowed.
		listener.onFailure();
	}

	//-----------------------------------------------------------
	public void send(String firstName, String lastName,
		String ppEmail, String reason, Listener listener)
	//-----------------------------------------------------------
	{
		BeltatraApp app = BeltatraApp.get();
		// Stored before the post so the listener is in place whenever the reply comes back.
		this.listener = listener;

		// Create the Json object to send
		// The device info
		PropertyBag deviceInfo = new PropertyBag();
		// Device fields are read from app-wide state at send time; type is the constant string
		// "0".
		deviceInfo.putInt("id", app.mDeviceId);
		deviceInfo.putString("token", app.mPushToken);
		deviceInfo.putString("name", app.mAppInfo.name);
		deviceInfo.putString("os", app.mAppInfo.osVersion);
		deviceInfo.putString("platform", app.mAppInfo.platform);
		deviceInfo.putString("version", app.mAppInfo.versionName);
		deviceInfo.putString("vendor", app.mAppInfo.vendor);
		deviceInfo.putString("type", "0");
		// the app info and refund request.
		PropertyBag request = new PropertyBag();
		request.putString("name", firstName);
		request.putString("lastname", lastName);
		request.putString("ppEmail", ppEmail);
		request.putString("reason", reason);
		// The body takes the form {name, lastname, ppEmail, reason, device: {...}}.
		request.putBag("device", deviceInfo);

		String jsonReq = Json.toJson(request);
		String url = ApiHelper.apiUrl("refund");
		PropertyBag headers = ApiHelper.buildHeaders(jsonReq);

		// The post is made with silent set to false.
		HttpRequests.post(url, "application/json", jsonReq,
			"application/json", headers, false, this);
	}
}
