/*
 * Shows one order's photo with a toggle between edited and original previews, a tap that hides the
 * overlay, a message badge, and a menu leading to revision, rating, sharing, printing, referral
 * and signature settings. Buttons arrive in onItemSelected, while popup choices come back as
 * numeric codes in listenToMessage; the codes given to the popup's buttons match the cases handled
 * there. The window starts on the edited preview it is given and tracks preview mode, overlay
 * visibility and message-read state in fields.
 */
package com.beltatra.order.detail;

import android.graphics.Color;
import android.view.View;

import com.beltatra.AnalyticsEvent;
import com.beltatra.order.feedback.FeedbackWindow;
import com.beltatra.order.message.MessageMarker;
import com.beltatra.order.message.MessageType;
import com.beltatra.order.photo.PhotoSaver;
import com.beltatra.print.PrintWindow;
import com.beltatra.referral.ReferralAction;
import com.beltatra.app.reward.ShareWindow;
import com.beltatra.app.signature.SignatureSettingsWindow;
import com.beltatra.presto.Presto;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.event.MessageListener;
import com.beltatra.presto.image.Photo;
import com.beltatra.presto.image.PhotoLoader;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.Titlebar;
import com.beltatra.presto.view.UITextButton;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.presto.view.photoview.OnViewTapListener;
import com.beltatra.presto.view.photoview.PhotoView;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.ChoicePopup;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.reedit.RevisionFlow;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

/**
 * Shows photo preview, options menu and message notifications for a single order.
 */
class OrderDetailWindow extends BaseWindow implements MessageListener
{
	private final View originalToggleView;
	private final View retouchedToggleView;
	private final OrderDetail orderDetail;
	private final PhotoView photoView;
	/**
	 * Starts as the detail's answered flag, so the read report in openMessage is sent at most once
	 * per window and never for an answered message.
	 */
	private boolean messageRead;
	private boolean showingEdited;
	private boolean foregroundVisible;

	OrderDetailWindow(final OrderDetail orderDetail, final Photo previewPhoto)
	{
		super(R.layout.order_detail_window, AnalyticsEvent.orderWindow);

		this.orderDetail = orderDetail;
		// True because the photo handed in is the edited preview, as OrderDetailAction loads it.
		this.showingEdited = true;
		this.foregroundVisible = true;
		this.messageRead = orderDetail.messageAnswered;

		View toggleView = ViewUtils.inflateLayout(R.layout.order_toggle_view, null);
		originalToggleView = toggleView.findViewById(R.id.viewOriginalId);
		retouchedToggleView = toggleView.findViewById(R.id.viewRetouchedId);

		Titlebar titlebar = (Titlebar) findView(R.id.titlebarId);
		titlebar.setRightView(toggleView);

		photoView = (PhotoView) findView(R.id.photoViewId);

		final int windowBackgroundColor = Presto.context().getResources().getColor(R.color.order_window_bkg);
		photoView.setOnViewTapListener(new OnViewTapListener()
		{
			@Override
			public void onViewTap(final View view, final float x, final float y)
			{
				// Each tap flips the overlay: a hidden overlay gives a black backdrop, a shown one
				// restores the window colour read above.
				foregroundVisible = !foregroundVisible;

				findView(R.id.detailForegroundId).setVisibility(foregroundVisible ? View.VISIBLE : View.GONE);
				findView(R.id.detailBackgroundId).setBackgroundColor(foregroundVisible ? windowBackgroundColor : Color.BLACK);
			}
		});

		photoView.setPhoto(previewPhoto);
		// Requested with no callback, so nothing here waits for or uses the result of this
		// original-preview load.
		PhotoLoader.getInstance().loadUrl(orderDetail.originalPreviewUrl, 1024, null);

		// The badge shows only for a non-empty message that the detail marks as not answered.
		boolean hasUnreadMessage = !orderDetail.message.isEmpty() && !orderDetail.messageAnswered;
		findView(R.id.messageBadgeId).setVisibility(hasUnreadMessage ? View.VISIBLE : View.GONE);
	}

	private void setPreviewMode(final boolean edited)
	{
		// A call with the mode already in effect does nothing, so no reload happens.
		if (this.showingEdited != edited)
		{
			this.showingEdited = edited;

			// Load different url depending on preview mode.
			String previewUrl = this.showingEdited ? orderDetail.editPreviewUrl : orderDetail.originalPreviewUrl;
			PhotoLoader.getInstance().loadUrlInto(previewUrl, 1024, null, photoView);

			// Exactly one of the two indicator views is visible: the retouched one in edited mode,
			// the original one otherwise.
			originalToggleView.setVisibility(this.showingEdited ? View.GONE : View.VISIBLE);
			retouchedToggleView.setVisibility(this.showingEdited ? View.VISIBLE : View.GONE);
		}
	}

	private void download()
	{
		PhotoSaver photoSaver = new PhotoSaver();
		photoSaver.save(orderDetail, new PhotoSaver.SaveCallback()
		{
			@Override
			public void onSaved(String filePath)
			{
				// After a successful save, an analytics event records the user id, whether the
				// signature is enabled and the logo flag, then the feedback form opens with the
				// saved notice as its message.
				final UserAccount user = UserManager.getInstance().getCurrentUser();
				EventBus.EventBuilder event = EventBus.begin(AnalyticsEvent.downloadedPhoto);
				event.put("user_id", user.userId);
				event.put("signed", user.isSignatureEnabled());
				event.put("logo", user.useLogo);
				event.send();

				// Ask user to rate app
				FeedbackWindow window = new FeedbackWindow(orderDetail, StringUtil.getResourceString(R.string.download_saved_message));
				WindowManager.get().presentWindowAsForm(window, false);
			}
		});
	}

	private void openRating()
	{
		// Same feedback form as after a download, but with no message text.
		WindowManager.get().presentWindowAsForm(new FeedbackWindow(orderDetail, null), false);
	}

	private void openMessage()
	{
		if (!messageRead)
		{
			messageRead = true;

			// Remove message badge
			findView(R.id.messageBadgeId).setVisibility(View.GONE);

			// Report "message read"
			MessageMarker messageMarker = new MessageMarker();
			messageMarker.markRead(orderDetail.order.orderId);
		}

		// Normal messages show as a plain alert; any other type gets the designer-message alert,
		// whose revise button uses code 10400, the same code as the menu's revision choice.
		if (orderDetail.messageType == MessageType.NORMAL)
		{
			// Just display the message
			AlertWindow.showMessage(orderDetail.message);
		}
		else
		{
			AlertWindow.Builder alert = new AlertWindow.Builder();
			alert.setTitleRes(R.string.order_designer_msg);
			alert.setMessage(orderDetail.message);
			alert.addButtonRes(R.string.button_close, 0);
			alert.addButtonRes(R.string.button_revise_order, 10400);
			alert.show(new AlertWindow.AlertCallback()
			{
				@Override
				public void onButtonClick(final AlertWindow window, final int buttonId)
				{
					reviseOrder();
				}
			});
		}
	}

	private void showOptions()
	{
		ChoicePopup popup = new ChoicePopup(this, StringUtil.getResourceString(R.string.order_options_prompt));
		popup.addStyledButton(StringUtil.getResourceString(R.string.order_rate), 10401, UITextButton.ButtonStyle.SECONDARY);
		popup.addStyledButton(StringUtil.getResourceString(R.string.order_share), 10403, UITextButton.ButtonStyle.SECONDARY);
		popup.addStyledButton(StringUtil.getResourceString(R.string.order_print), 10402, UITextButton.ButtonStyle.SECONDARY);
		popup.addStyledButton(StringUtil.getResourceString(R.string.order_tell), 10404, UITextButton.ButtonStyle.SECONDARY);
		popup.addStyledButton(StringUtil.getResourceString(R.string.order_revision), 10400, UITextButton.ButtonStyle.SECONDARY);
		popup.addStyledButton(StringUtil.getResourceString(R.string.order_settings), 10408, UITextButton.ButtonStyle.SECONDARY);
		popup.show();
	}

	private void reviseOrder()
	{
		RevisionFlow flow = new RevisionFlow(orderDetail);
		flow.confirmPurchase();
	}

	@Override
	public void onItemSelected(final int id)
	{
		switch (id)
		{
			case R.id.downloadBtnId:
				download();
				break;

			case R.id.messageBtnId:
				openMessage();
				break;

			case R.id.optionsBtnId:
				showOptions();
				break;

			case R.id.togglePreviewId:
				// Flips between the edited and original previews.
				setPreviewMode(!showingEdited);
				break;
		}
	}

	@Override
	public void listenToMessage(final int messageId, final Object obj1, final Object obj2)
	{
		// Codes are those the options popup and the message alert assign to their buttons; any
		// other code is ignored.
		switch (messageId)
		{
			case 10400: // Message: Revision
				reviseOrder();
				break;

			case 10401: // Message: Rate
				openRating();
				break;

			case 10403: // Message: Share
				// Present share dialog
				WindowManager.get().presentWindowAsForm(new ShareWindow(orderDetail), false);
				break;

			case 10402: // Message: Print
				WindowManager.get().presentWindowAsForm(new PrintWindow(orderDetail), false);
				break;

			case 10404: // Message: Tell
				// The referral is built from the latest photo's id only.
				new ReferralAction(orderDetail.latestPhotoId).execute();
				break;

			case 10408: // Message: Settings
				WindowManager.get().presentWindowAsForm(new SignatureSettingsWindow(), false);
				break;
		}
	}
}
