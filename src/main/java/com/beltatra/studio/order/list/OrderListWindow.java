/*
 * Lists the user's orders with a warning banner and pull-to-refresh. The constructor either shows
 * an empty-state view, or binds the list to this adapter, counts orders with warnings for the
 * banner, registers for broadcasts and sets up refresh. A refresh, or broadcast 10700 or 10701,
 * starts a new OrderListLoader with this window as listener. The loader's reply replaces the
 * orders field, redraws the list and recounts the banner. getView fills each cell with the order's
 * title, id, date, status badge, thumbnail and at most one message icon.
 */
package com.beltatra.studio.order.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.beltatra.AnalyticsEvent;
import com.beltatra.order.Order;
import com.beltatra.order.detail.OrderDetailAction;
import com.beltatra.order.message.MessageType;
import com.beltatra.presto.Presto;
import com.beltatra.presto.event.MessageListener;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.ItemAdapter;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.view.UIListView;
import com.beltatra.presto.view.UITextView;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.ProjectOpener;

class OrderListWindow extends BaseWindow implements ItemAdapter, MessageListener, OrderListLoader.OrderListListener
{
	private final UIListView listView;
	/**
	 * Each reload replaces this whole list, and the adapter methods read whichever list is
	 * current.
	 */
	private ObjectList<Order> orders;

	OrderListWindow(ObjectList<Order> orders)
	{
		super(R.layout.order_list_window, AnalyticsEvent.orderListWindow);
		this.orders = orders;

		listView = findView(R.id.ordersListId);

		// An empty first load hides the list and banner and skips both the broadcast listener and
		// the refresh setup, so this window never reloads itself afterwards.
		if (orders.isEmpty())
		{
			findView(R.id.bannerViewId).setVisibility(View.GONE);
			findView(R.id.ordersListId).setVisibility(View.GONE);
			findView(R.id.orderlistEmptyId).setVisibility(View.VISIBLE);
		}
		else
		{
			listView.setDataProvider(this);
			Presto.get().mBroadcaster.addListener(this);
			updateBannerCount(orders);

			final SwipeRefreshLayout refreshLayout = findView(R.id.swipeRefreshId);
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
			{
				@Override
				public void onRefresh()
				{
					// The spinner stops at once, and the reload's reply updates the list later
					// through onListOrdersResponse.
					refreshLayout.setRefreshing(false);
					new OrderListLoader().load(OrderListWindow.this);
				}
			});
		}
	}

	private void updateBannerCount(ObjectList<Order> orders)
	{
		// Counts orders with hasWarning set. For two such orders the plural string is used with
		// {count} replaced by 2, for one the singular string is used, and for none the banner is
		// hidden.
		int alertCount = 0;

		for (Order order : orders)
		{
			if (order.hasWarning)
				alertCount++;
		}

		boolean showBanner = (alertCount > 0);
		View banner = findView(R.id.bannerViewId);
		banner.setVisibility(showBanner ? View.VISIBLE : View.GONE);

		if (showBanner)
		{
			int stringId = (alertCount > 1 ? R.string.orderlist_alert_plural : R.string.orderlist_alert_singular);
			StringUtil.TextTemplate template = StringUtil.createTemplate(stringId);
			template.withKeys("{count}");
			template.replaceKeys(StringUtil.formatInt(alertCount));
			((UITextView)banner.findViewById(R.id.ordersTextId)).setText(template.getResult());
		}
	}

	// ItemAdapter implementation

	@Override
	public int getCount()
	{
		return orders.size();
	}

	@Override
	public int getItemViewType(int i)
	{
		return 0;
	}

	@Override
	public View getView(ViewGroup parent, View itemView, int i)
	{
		// A new cell is only created here; its content is filled on the next call
		if (itemView == null)
		{
			return ViewUtils.inflateLayout(R.layout.order_list_cell, parent);
		}

		// This point is reached only for an existing cell, which is refilled here with the order
		// at position i.
		Order order = orders.get(i);

		((UITextView)itemView.findViewById(R.id.orderTitleId)).setText(order.title);
		TextView textView = (UITextView)itemView.findViewById(R.id.orderId);

		// The {id} placeholder in the order id string is replaced by order.orderId.
		StringUtil.TextTemplate template = StringUtil.createTemplate(R.string.orderlist_orderid);
		template.withKeys("{id}");
		template.replaceKeys(order.orderId);
		String orderId = template.getResult();

		textView.setText(orderId);
		((UITextView)itemView.findViewById(R.id.orderDateId)).setText(order.createDate);

		textView = (UITextView)itemView.findViewById(R.id.orderStatusId);
		textView.setText(StringUtil.getResourceString(order.status.labelResId));
		textView.setTextColor(order.status.textColor);
		textView.setBackgroundColor(order.status.backgroundColor);

		View questionMsg = itemView.findViewById(R.id.questionId);
		View warningMsg = itemView.findViewById(R.id.warningId);
		View dangerMsg = itemView.findViewById(R.id.dangerId);

		// All three icons are hidden first because a recycled cell still shows whatever icon its
		// previous order set.
		questionMsg.setVisibility(View.GONE);
		warningMsg.setVisibility(View.GONE);
		dangerMsg.setVisibility(View.GONE);

		int stateCode = order.status.code;
		// Status code 3 shows the warning icon only for WARNING messages. Code 14 shows the
		// warning icon for WARNING and the question icon for any other type. Code 400 always shows
		// the warning icon, and any other code shows no icon.
		if (stateCode == 3)
		{
			if (order.messageType == MessageType.WARNING)
			{
				warningMsg.setVisibility(View.VISIBLE);
			}
		}
		else if (stateCode == 14)
		{
			if (order.messageType != MessageType.WARNING)
				questionMsg.setVisibility(View.VISIBLE);
			else
				warningMsg.setVisibility(View.VISIBLE);
		}
		else if (stateCode == 400)
		{
			warningMsg.setVisibility(View.VISIBLE);
		}

		((UIImageView)itemView.findViewById(R.id.orderThumbnailId)).loadUrl(order.thumbnail, 140);
		return itemView;
	}

	@Override
	public void onItemTapped(View cellView, int index)
	{
		// Opens the detail action for the order at this index of the current list.
		new OrderDetailAction(orders.get(index)).execute();
	}

	@Override
	public void onItemSelected(int itemId)
	{
		if (itemId == R.id.getStartedBtnId)
			new ProjectOpener().open(null);
	}

	@Override
	public void onShown()
	{
		Presto.get().mBroadcaster.removeListener(this);

		super.onShown();
	}

	@Override
	public void listenToMessage(int messageId, Object obj, Object extra)
	{
		// Either broadcast triggers a full reload with this window as listener.
		if (messageId == 10700 || messageId == 10701)
		{
			new OrderListLoader().load(this);
		}
	}

	@Override
	public void onListOrdersResponse(ObjectList<Order> orders)
	{
		this.orders = orders;
		// The list is redrawn from the new orders, and then the banner is recounted from the same
		// list.
		listView.refreshData();

		updateBannerCount(orders);
	}
}
