/*
 * Posts one order rating to the ratephoto endpoint and, when the server accepts it, sends an
 * analytics event and notifies the caller. submit stores the order, score, comment and listener in
 * fields because onResponse runs later as this object's callback and needs them, so each instance
 * serves one submission at a time.
 */
package com.beltatra.order.feedback;

import com.beltatra.AnalyticsEvent;
import com.beltatra.api.ApiHelper;
import com.beltatra.order.detail.OrderDetail;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.json.Json;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

class RatingSubmitter implements ResponseCallback
{
    public interface SubmitListener
    {
        void onSubmitted();
    }

    private OrderDetail order;
    private int score;
    private String comment;
    private SubmitListener listener;

    public void submit(OrderDetail order, int score, String comment, SubmitListener listener)
    {
        this.order = order;
        this.score = score;
        this.comment = comment;
        this.listener = listener;

        PropertyBag bag = new PropertyBag();
        UserAccount user = UserManager.getInstance().getCurrentUser();

        // The comment is sent with accents stripped, while the analytics event below records it as
        // typed.
        bag.putString("feedback", StringUtil.stripAccents(comment));
        bag.putString("userId", user.userId);
        bag.putString("orderId", order.order.orderId);
        // The rating is tied to the order's latest photo id as well as to the order id.
        bag.putString("photoId", order.latestPhotoId);
        bag.putInt("score", score);

        String data = Json.toJson(bag);
        HttpRequests.post(ApiHelper.apiUrl("ratephoto"), "application/json", data, "application/json", ApiHelper.buildHeaders(data), false, this);
    }

    @Override
    public void onResponse(HttpResponse httpResponse, boolean silent)
    {
        if (httpResponse.isSuccess())
        {
            try
            {
                PropertyBag bag = httpResponse.parseJsonMap();
                String error = bag.getString("error");
                // A successful HTTP status is not enough: the JSON body must also have no error
                // string, otherwise the error is reported and the listener is never called.
                if (error == null)
                {
                    // Track the rating
                    EventBus.EventBuilder event = EventBus.begin(AnalyticsEvent.orderFeedback);
                    event.put("user_id", UserManager.getInstance().getCurrentUser().userId);
                    event.put("order_id", order.order.orderId);
                    event.put("rating", score);
                    event.put("comment", comment != null ? comment : "");
                    event.put("category", order.category);
                    event.send();

                    listener.onSubmitted();
                }
                else
                    ApiHelper.reportError("ratephoto", error);
            }
            catch (Exception e)
            {
                // Any exception in this block, including one thrown by the listener, is reported
                // under the same endpoint name.
                ApiHelper.reportException("ratephoto", e);
            }
        }
        else
            ApiHelper.reportHttpFailure("ratephoto", httpResponse);
    }
}
