/*
 * Sends an e-mail, a temporary password and a new password to the "restorepassword" endpoint and
 * reports one result to the listener. onResponse reduces every outcome to a single error string.
 * On a success reply it is the server's "error" field; otherwise it is a parse-failure message, a
 * rejected-password text for client errors, or a generic HTTP message. A null string means
 * success.
 */
package com.beltatra.auth;

import com.beltatra.api.ApiHelper;
import com.beltatra.presto.json.Json;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.studio.biz.R;

public class RestorePasswordRequest implements ResponseCallback
{
    public interface RestorePasswordListener
    {
        void onRestoreResult(String error);
    }

    private final RestorePasswordListener listener;

    public RestorePasswordRequest(RestorePasswordListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onResponse(HttpResponse response, boolean silent)
    {
        // Has no initial value; each branch below assigns it.
        String error;
        if (response.isSuccess())
        {
            try
            {
                PropertyBag map = response.parseJsonMap();
                // A missing "error" leaves error null, which the window reads as success; an empty
                // string is passed on as it is.
                error = map.getString("error");
            }
            catch (Exception ex)
            {
                Log2.logException(ex);
                error = ApiHelper.exceptionMessage(ex);
            }
        }
        else if (response.isClientError())
        {
            // A client-error status is reported as a rejected password rather than as a transport
            // fault.
            error = StringUtil.getResourceString(R.string.pswd_rejected);
        }
        else
        {
            error = ApiHelper.responseErrorMessage(response);
        }

        // The listener is called with no null check, so it must be supplied.
        listener.onRestoreResult(error);
    }

    public void sendRequest(String email, String tempPassword, String newPassword, boolean silent)
    {
        final String url = StringUtil.getResourceString(R.string.beltatra_api_url)
                + "restorepassword";

        PropertyBag params = new PropertyBag();
        params.putString("email", email);
        // Both passwords are Base64 encoded before sending, while the e-mail goes as plain text.
        String b64 = StringUtil.encodeStringBase64(tempPassword);
        params.putString("tempPassword", b64);
        b64 = StringUtil.encodeStringBase64(newPassword);
        params.putString("newPassword", b64);

        String paramsJson = Json.toJson(params);
        String contentType = "application/json";

        HttpRequests.post(url, contentType, paramsJson, contentType,
                ApiHelper.buildHeaders(paramsJson), silent, this);
    }
}
