/*
 * Posts the user's answer to an order message to the messageanswer endpoint and calls the listener
 * only after a successful reply; a failure is reported and the listener is not called. The
 * listener is kept in a field so onResponse can reach it when the reply arrives.
 */
package com.beltatra.order.message;

import com.beltatra.api.ApiHelper;
import com.beltatra.presto.json.Json;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

public class MessageSender implements ResponseCallback
{
    public interface SentListener
    {
        void onSent();
    }

    private SentListener listener;

    @Override
    public void onResponse(HttpResponse httpResponse, boolean silent)
    {
        if (httpResponse.isSuccess())
            listener.onSent();
        else
            ApiHelper.reportHttpFailure("messageanswer", httpResponse);
    }

    public void send(String orderId, String message, SentListener listener)
    {
        this.listener = listener;

        PropertyBag bag = new PropertyBag();
        UserAccount user = UserManager.getInstance().getCurrentUser();
        // Both ids are sent as JSON integers, so a non-numeric order or user id makes
        // Integer.parseInt throw NumberFormatException before any request is made.
        bag.putInt("orderId", Integer.parseInt(orderId));
        bag.putInt("userId", Integer.parseInt(user.userId));
        bag.putString("answer", StringUtil.stripAccents(message));

        String data = Json.toJson(bag);
        HttpRequests.post(ApiHelper.apiUrl("messageanswer"), "application/json", data, "application/json", ApiHelper.buildHeaders(data), false, this);
    }
}
