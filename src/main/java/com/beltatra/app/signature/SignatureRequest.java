/*
 * Sends the user's signature text and logo choice as JSON to the signature endpoint and tells a
 * callback when the server accepts them. send saves the callback before posting, with this object
 * as the response handler. onResponse calls onSuccess only for a successful status whose reply has
 * no "error" key. HTTP failures, server errors and parse exceptions are reported through
 * ApiHelper, and the callback is not called for them.
 */
package com.beltatra.app.signature;

import com.beltatra.api.ApiHelper;
import com.beltatra.presto.json.Json;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.PropertyBag;

class SignatureRequest implements ResponseCallback
{
    private SignatureCallback callback;

    public interface SignatureCallback
    {
        void onSuccess();
    }

    SignatureRequest()
    {
    }

    @Override
    public void onResponse(final HttpResponse response, final boolean silent)
    {
        if (response.isSuccess())
        {
            try
            {
                // A reply that fails to parse as a JSON map throws here and lands in the catch
                // below.
                final PropertyBag map = response.parseJsonMap();
                final String error = map.getString("error");
                if (error == null)
                {
                    callback.onSuccess();
                }
                else
                {
                    ApiHelper.reportError("signature", error);
                }
            }
            catch (final Exception e)
            {
                ApiHelper.reportException("signature", e);
            }
        }
        else
        {
            ApiHelper.reportHttpFailure("signature", response);
        }
    }

    void send(final String userId, final String signature, final boolean useLogo, final SignatureCallback callback)
    {
        this.callback = callback;

        final PropertyBag body = new PropertyBag();
        body.putString("userId", userId);
        body.putString("signature", signature);
        // The logo flag is always sent along with the signature text, so a change to either one
        // posts both.
        body.putBoolean("useLogo", useLogo);

        final String jsonString = Json.toJson(body);
        final String url = ApiHelper.apiUrl("signature");

        HttpRequests.post(url,
                "application/json",
                jsonString,
                "application/json",
                ApiHelper.buildHeaders(jsonString),
                false,
                this);
    }
}
