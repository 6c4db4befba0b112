/*
 * Posts a JSON reward request for a share action and hands the credits granted back to a listener.
 * requestReward saves the listener, builds the body from the action code, order id, photo id,
 * current user id and an optional message, and posts it with this object as the callback.
 * onResponse calls onReward only when the status is successful and the reply has no "error" key.
 * HTTP failures, server errors and exceptions are reported through ApiHelper, and the listener is
 * not called for them.
 */
package com.beltatra.app.reward;

import com.beltatra.api.ApiHelper;
import com.beltatra.presto.json.Json;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

import java.math.BigDecimal;

public class RewardRequest implements ResponseCallback
{
    private RewardListener listener;

    public interface RewardListener
    {
        void onReward(BigDecimal credits);
    }

    public RewardRequest()
    {
    }

    public void requestReward(final int action, final String orderId, final String photoId,
                              final String message, final RewardListener listener)
    {
        this.listener = listener;

        final PropertyBag body = new PropertyBag();

        final UserAccount user = UserManager.getInstance().getCurrentUser();

        // A null message leaves the key out of the body; otherwise the text goes through
        // stripAccents before it is sent.
        if (message != null)
        {
            body.putString("message", StringUtil.stripAccents(message));
        }

        body.putInt("action", action);
        body.putString("orderId", orderId);
        body.putString("photoId", photoId);
        // The user id is sent as a string here, where the uploaders parse it to an int.
        body.putString("userId", user.userId);

        final String jsonString = Json.toJson(body);
        final String url = ApiHelper.apiUrl("reward");

        HttpRequests.post(url,
                "application/json",
                jsonString,
                "application/json",
                ApiHelper.buildHeaders(jsonString),
                false,
                this);
    }

    @Override
    public void onResponse(final HttpResponse response, final boolean silent)
    {
        if (response.isSuccess())
        {
            try
            {
                final PropertyBag map = response.parseJsonMap();
                final String error = map.getString("error");
                if (error == null)
                {
                    final double credits = map.getDouble("credits");
                    // BigDecimal.valueOf goes through the double's shortest string form, so 0.1
                    // becomes exactly 0.1 rather than the long binary expansion that new
                    // BigDecimal(0.1) would give.
                    final BigDecimal reward = BigDecimal.valueOf(credits);
                    listener.onReward(reward);
                }
                else
                {
                    ApiHelper.reportError("reward", error);
                }
            }
            catch (final Exception e)
            {
                ApiHelper.reportException("reward", e);
            }
        }
        else
        {
            ApiHelper.reportHttpFailure("reward", response);
        }
    }
}
