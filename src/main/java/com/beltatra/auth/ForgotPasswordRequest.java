/*
 * Sends a forgot-password request for one e-mail and tells the listener only when the server
 * accepts it. sendRequest posts the address to the "forgotpassword" endpoint with this object as
 * the callback. onResponse treats a missing or empty "error" as success. Every other outcome goes
 * to ApiHelper's report methods tagged "forgotpassword", so the listener hears nothing on failure.
 */
package com.beltatra.auth;

import com.beltatra.api.ApiHelper;
import com.beltatra.presto.json.Json;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.studio.biz.R;

public class ForgotPasswordRequest implements ResponseCallback
{
    public interface ForgotPasswordListener
    {
        void onForgotPasswordSent();
    }

    /**
     * May be null; when it is, a success is simply not announced.
     */
    private final ForgotPasswordListener listener;

    public ForgotPasswordRequest(ForgotPasswordListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onResponse(HttpResponse response, boolean silent)
    {
        if (response.isSuccess())
        {
            try
            {
                PropertyBag map = response.parseJsonMap();
                String error = map.getString("error");
                // An error text from the server is reported through ApiHelper.
                if (error == null || error.isEmpty())
                {
                    if (null != listener)
                    {
                        listener.onForgotPasswordSent();
                    }
                }
                else
                {
                    ApiHelper.reportError("forgotpassword", error);
                }
            }
            catch (Exception ex)
            {
                ApiHelper.reportException("forgotpassword", ex);
            }
        }
        else
        {
            ApiHelper.reportHttpFailure("forgotpassword", response);
        }
    }

    public void sendRequest(String email, boolean silent)
    {
        // The base string from resources is joined directly with "forgotpassword", with no
        // separator added here.
        final String url = StringUtil.getResourceString(R.string.beltatra_api_url)
                + "forgotpassword";

        PropertyBag params = new PropertyBag();
        params.putString("email", email);

        String paramsJson = Json.toJson(params);
        String contentType = "application/json";

        // silent goes to the HTTP layer; ForgotPasswordWindow passes false.
        HttpRequests.post(url, contentType, paramsJson, contentType,
                ApiHelper.buildHeaders(paramsJson), silent, this);
    }
}
