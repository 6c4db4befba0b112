/*
 * Fetches the current user's orders from the listorders endpoint and turns the JSON reply into
 * Order objects. load stores the listener and starts the request with this object as its callback.
 * onResponse then builds the list, passes it to that listener and broadcasts it as message 10702.
 * An HTTP failure, an error field in the reply, or an exception while parsing or inside the
 * listener is reported through ApiHelper under listorders.
 */
package com.beltatra.studio.order.list;

import com.beltatra.BeltatraApp;
import com.beltatra.api.ApiHelper;
import com.beltatra.order.Order;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

public class OrderListLoader implements ResponseCallback
{
	/**
	 * Each load call overwrites this field, so a reply reaches whichever listener asked last.
	 */
	private OrderListListener listener;

	@Override
	public void onResponse(HttpResponse response, boolean silent)
	{
		if (response.isSuccess())
		{
			try
			{
				PropertyBag map = response.parseJsonMap();
				String error = map.getString("error");
				if (error == null)
				{
					ObjectList<PropertyBag> jsonOrders = map.getList("orders");

					ObjectList<Order> orders = new ObjectList<>(jsonOrders.size());
					for (PropertyBag jsonOrder : jsonOrders)
					{
						orders.add(new Order(jsonOrder));
					}

					if (listener != null)
						listener.onListOrdersResponse(orders);

					BeltatraApp.get().mBroadcaster.dispatch(10702, listener, orders);
				}
				else
				{
					ApiHelper.reportError("listorders", error);
				}
			}
			catch (Exception e)
			{
				ApiHelper.reportException("listorders", e);
			}
		}
		else
		{
			ApiHelper.reportHttpFailure("listorders", response);
		}
	}

	public void load(OrderListListener listener)
	{
		this.listener = listener;

		UserAccount user = UserManager.getInstance().getCurrentUser();
		HttpRequests.get(ApiHelper.buildUrl("listorders", new Object[]{user.userId}), ApiHelper.buildHeaders(user.userId),
				"application/json", false, false, this);
	}

	public interface OrderListListener
	{
		void onListOrdersResponse(ObjectList<Order> orders);
	}
}
