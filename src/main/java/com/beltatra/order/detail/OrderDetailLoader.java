/*
 * Fetches one order's detail as JSON from the "orderdetail" endpoint and turns it into an
 * OrderDetail for the caller. load stores the order and callback in fields and issues the GET with
 * this object as the response handler, so onResponse reads them later; a second load before the
 * first response would overwrite them.
 */
package com.beltatra.order.detail;

import com.beltatra.BeltatraApp;
import com.beltatra.api.ApiHelper;
import com.beltatra.order.Order;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

/**
 * Loads detailed information about a single order from the server.
 */
class OrderDetailLoader implements ResponseCallback
{
	public interface OrderDetailCallback
	{
		void onLoaded(final OrderDetail orderDetail);
	}

	private Order order;
	private OrderDetailCallback callback;

	public void load(final Order order, final OrderDetailCallback callback)
	{
		final UserAccount user = UserManager.getInstance().getCurrentUser();

		this.order = order;
		this.callback = callback;

		String orderUrl = ApiHelper.buildUrl("orderdetail", user.userId, order.orderId);
		PropertyBag orderHeaders = ApiHelper.buildHeaders(order.orderId);
		HttpRequests.get(orderUrl, orderHeaders, "application/json", false, false, this);
	}

	@Override
	public void onResponse(final HttpResponse response, final boolean silent)
	{
		// The callback runs only when the request succeeds, the body parses and it has no "error"
		// field; every other outcome, including an exception from OrderDetail's constructor, is
		// only reported through ApiHelper and the caller hears nothing.
		if (response.isSuccess())
		{
			try
			{
				PropertyBag data = response.parseJsonMap();
				String error = data.getString("error");
				if (error == null)
				{
					// The app-wide order photo URL becomes the prefix of every preview URL built
					// in OrderDetail.
					String orderPhotoUrl = BeltatraApp.get().mOrderPhotoUrl;
					callback.onLoaded(new OrderDetail(data, order, orderPhotoUrl));
				}
				else
				{
					ApiHelper.reportError("orderdetail", error);
				}
			}
			catch (Exception ex)
			{
				ApiHelper.reportException("orderdetail", ex);
			}
		}
		else
		{
			ApiHelper.reportHttpFailure("orderdetail", response);
		}
	}
}
