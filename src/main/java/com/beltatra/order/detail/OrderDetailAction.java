/*
 * Opens an order's detail view in three chained steps, each started from the callback of the one
 * before. It first checks that the order's status allows viewing, then fetches the detail through
 * OrderDetailLoader. Depending on the attached message, it either shows a message screen or loads
 * the edited preview photo and pushes OrderDetailWindow with it.
 */
package com.beltatra.order.detail;

import com.beltatra.order.Order;
import com.beltatra.order.OrderStatus;
import com.beltatra.order.message.MessageType;
import com.beltatra.order.message.MessageWindow;
import com.beltatra.presto.image.Photo;
import com.beltatra.presto.image.PhotoCallback;
import com.beltatra.presto.image.PhotoLoader;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.LoadingWindow;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.presto.window.module.Module;
import com.beltatra.studio.biz.R;

/**
 * Loads order details and presents the order detail window when possible.
 */
public class OrderDetailAction implements Module
{
	private final Order order;

	public OrderDetailAction(final Order order)
	{
		this.order = order;
	}

	@Override
	public void execute()
	{
		final OrderStatus status = order.status;

		// Only completed, payment-pending, question-pending and misorder orders go on; any other
		// status shows an alert built from that status's own title and description resources.
		if (status != OrderStatus.COMPLETED && status != OrderStatus.PAYMENT_PENDING && status != OrderStatus.QUESTION_PENDING && status != OrderStatus.MISORDER)
		{
			AlertWindow.showAlertByIds(status.titleResId, status.descriptionResId);
			return;
		}

		OrderDetailLoader loader = new OrderDetailLoader();
		loader.load(order, new OrderDetailLoader.OrderDetailCallback()
		{
			@Override
			public void onLoaded(final OrderDetail detail)
			{
				// A question message replaces the photo view: an answered question gets a notice,
				// an open one gets the message window.
				if (detail.messageType == MessageType.QUESTION)
				{
					if (detail.messageAnswered)
					{
						AlertWindow.showMessageById(R.string.ordermsg_already_answered);
					}
					else
					{
						WindowManager.get().pushWindow(new MessageWindow(detail));
					}

					return;
				}

				LoadingWindow.show();

				// Any pending load under the same edit-preview URL is cancelled before a new one
				// is started.
				PhotoLoader.getInstance().cancelByTag(detail.editPreviewUrl);
				PhotoLoader.getInstance().loadUrl(detail.editPreviewUrl, 1024, new PhotoCallback()
				{
					@Override
					public void onFailure()
					{
						// On failure the spinner is hidden and no window opens.
						LoadingWindow.hide();
					}

					@Override
					public void onSuccess(final Photo photo)
					{
						LoadingWindow.hide();

						WindowManager.get().pushWindow(new OrderDetailWindow(detail, photo));
					}
				});
			}
		});
	}
}
