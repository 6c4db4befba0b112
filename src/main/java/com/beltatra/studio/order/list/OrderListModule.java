/*
 * Opens the order list. execute asks the user manager for a signed-in user, prompting with the
 * orders signup text when needed, and then loads orders with this module as listener. The reply is
 * shown in a newly presented OrderListWindow. Both constructors ignore their input.
 */
package com.beltatra.studio.order.list;

import androidx.annotation.Keep;

import com.beltatra.order.Order;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.presto.window.module.Module;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

@Keep
public class OrderListModule implements Module, OrderListLoader.OrderListListener
{
	public OrderListModule() { }

	public OrderListModule(PropertyBag properties) { }

	@Override
	public void execute()
	{
		UserManager.getInstance().requireUser(R.string.signup_prompt_orders, new UserManager.UserCallback()
		{
			@Override
			public void onUserReady(UserAccount user)
			{
				OrderListLoader loader = new OrderListLoader();
				loader.load(OrderListModule.this);
			}
		});
	}

	@Override
	public void onListOrdersResponse(ObjectList<Order> orders)
	{
		OrderListWindow w = new OrderListWindow(orders);
		WindowManager.get().presentWindow(w);
	}
}
