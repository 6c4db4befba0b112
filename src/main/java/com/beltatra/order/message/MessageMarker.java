/*
 * Posts a read notice for a single order message to the messageread endpoint, whose URL is built
 * from the current user's id and the message id, with an empty body. The instance is its own
 * response callback, and a successful reply leads to no further action.
 */
package com.beltatra.order.message;

import com.beltatra.api.ApiHelper;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.Log2;
import com.beltatra.studio.user.UserManager;

/**
 * Marks an order message as read. Failures are only logged.
 */
public class MessageMarker implements ResponseCallback
{
    @Override
    public void onResponse(HttpResponse httpResponse, boolean silent)
    {
        if (!httpResponse.isSuccess())
        {
            // Only logging the error without affecting UI
            String error = ApiHelper.responseErrorMessage(httpResponse);
            Log2.logDebug(error);
        }
    }

    public void markRead(String msgId)
    {
        String url = ApiHelper.buildUrl("messageread", UserManager.getInstance().getCurrentUser().userId, msgId);
        HttpRequests.post(url, "application/json", "", "application/json", ApiHelper.buildHeaders(msgId), true, this);
    }
}
