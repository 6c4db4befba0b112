/*
 * Shows the current user's subscription details and lets the user cancel the subscription. The
 * constructor reads the user's subscription once and fills every label from it, including a
 * welcome line built from a template. Selecting the cancel item opens a confirmation alert whose
 * callback runs an Unsubscriber. When the Unsubscriber reports the updated subscription, the user
 * manager stores it, a toast confirms, and the window closes.
 */
package com.beltatra.studio.membership;

import com.beltatra.AnalyticsEvent;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.view.UITextView;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.ToastHelper;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

public class MembershipWindow extends BaseWindow
{
	MembershipWindow(UserAccount user)
	{
		super(R.layout.membership_window, AnalyticsEvent.membershipWindow);

		// Every field below reads from this one subscription, so a user whose subscription is null
		// fails here before any view is filled.
		Subscription subscription = user.subscription;

		StringUtil.TextTemplate template = StringUtil.createTemplate(R.string.member_welcome);
		// The {tier} placeholder in the welcome string is replaced by the subscription name, so a
		// tier named Gold appears as Gold in the welcome text.
		template.withKeys("{tier}");
		template.replaceKeys(subscription.name);
		String welcome = template.getResult();

		((UIImageView)findView(R.id.headerViewId)).setImageResource(R.drawable.tier_header3);
		((UITextView)findView(R.id.tierNameId)).setText(subscription.name);
		((UITextView)findView(R.id.memberWelcomeId)).setText(welcome);
		((UITextView)findView(R.id.memberStatusId)).setText(subscription.membershipStatus.label);
		((UITextView)findView(R.id.memberTierId)).setText(subscription.name);
		((UITextView)findView(R.id.memberPriceId)).setText(StringUtil.formatCurrency(subscription.price, false));
		((UITextView)findView(R.id.memberBillingDateId)).setText(subscription.nextBillDate);
		((UITextView)findView(R.id.memberBalanceId)).setText(StringUtil.formatCurrency(user.getCredits(), false));
	}

	@Override
	public void onItemSelected(int itemId)
	{
		if (itemId == R.id.memberCancelBtnId)
		{
			AlertWindow.Builder builder = new AlertWindow.Builder();
			builder.setMessageRes(R.string.member_cancel_prompt);
			// The No button carries id 0 and Yes carries 10609, and the clicked id reaches the
			// callback as buttonId.
			builder.addButtonRes(R.string.button_no, 0);
			builder.addButtonRes(R.string.button_yes, 10609);
			builder.show(new AlertWindow.AlertCallback() {
				@Override
				public void onButtonClick(AlertWindow alert, int buttonId)
				{
					Unsubscriber unsubscriber = new Unsubscriber();
					unsubscriber.unsubscribe(new Unsubscriber.UnsubscribeListener() {
						@Override
						public void onUnsubscribed(Subscription subscription)
						{
							// The subscription passed back by the Unsubscriber replaces the one
							// held by the user manager before the toast shows and this window is
							// dismissed.
							UserManager.getInstance().setSubscription(subscription);
							ToastHelper.showToastRes(R.string.member_canceled);
							MembershipWindow.this.dismiss();
						}
					});
				}
			});
		}
	}
}
