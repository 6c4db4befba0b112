/*
 * Form where the user picks a one-to-five star rating, types an optional comment and submits them.
 * The five image buttons join one RadioGroupController, and the rating is worked out from the
 * selected button rather than stored. Submitting goes through FeedbackSender. Once the server
 * accepts, a rating above three may bring up a prompt whose yes button calls AppUtils.rateApp
 * before the window closes; otherwise a thank-you toast is shown. Pressing back with a rating or
 * comment entered asks for confirmation first.
 */
package com.beltatra.studio.feedback;

import android.view.View;
import android.widget.TextView;

import com.beltatra.AnalyticsEvent;
import com.beltatra.presto.util.AppUtils;
import com.beltatra.presto.view.RadioGroupController;
import com.beltatra.presto.view.UIImageRadioButton;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.ToastHelper;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

//---------------------------------------------------------
public class FeedbackWindow extends BaseWindow
//---------------------------------------------------------
{
	/**
	 * Owns the five rating buttons; getRating reads its current selection.
	 */
	private final RadioGroupController ratingBar = new RadioGroupController(true);

	//---------------------------------------------------------------
	FeedbackWindow()
	//---------------------------------------------------------------
	{
		super(R.layout.feedback_window, AnalyticsEvent.appFeedbackWindow);

		// Initialize the rating bar
		ratingBar.addItem((UIImageRadioButton) findView(R.id.rating1Btn));
		ratingBar.addItem((UIImageRadioButton) findView(R.id.rating2Btn));
		ratingBar.addItem((UIImageRadioButton) findView(R.id.rating3Btn));
		ratingBar.addItem((UIImageRadioButton) findView(R.id.rating4Btn));
		ratingBar.addItem((UIImageRadioButton) findView(R.id.rating5Btn));
	}

	//-----------------------------------------------
	private String getComment()
	//-----------------------------------------------
	{
		TextView commentBox = findView(R.id.commentTextId);
		// Trimmed, so a comment of only spaces counts as empty in onBackPressed.
		return commentBox.getText().toString().trim();
	}

	//-----------------------------------------------
	private int getRating()
	//-----------------------------------------------
	{
		View sel = (View)this.ratingBar.getSelected();
		if (sel != null)
		{
			// Maps the selected button's view id to a star count, e.g. rating4Btn gives 4; no
			// selection or any other id gives 0.
			switch (sel.getId())
			{
				case R.id.rating1Btn:
					return 1;
				case R.id.rating2Btn:
					return 2;
				case R.id.rating3Btn:
					return 3;
				case R.id.rating4Btn:
					return 4;
				case R.id.rating5Btn:
					return 5;
			}
		}
		return 0;
	}

	//-----------------------------------------------
	private void submit()
	//-----------------------------------------------
	{
		final int rating = getRating();
		// 0 means no star was chosen, so the user is asked to tap one and nothing is sent.
		if (rating < 1 || rating > 5)
		{
			AlertWindow.showMessageById(R.string.feedbackwindow_tapstar);
			return;
		}
		// A new sender for each submit, since FeedbackSender keeps its request state in fields.
		FeedbackSender sender = new FeedbackSender();
		// The request is sent with silent set to false.
		sender.send(rating, getComment(), false, new FeedbackSender.SendCallback()
		{
			@Override
			public void onSent()
			{
				UserManager userManager = UserManager.getInstance();
				// Read when the reply arrives; a user must be present, as shouldPromptRating is
				// called on it for ratings of 4 or 5.
				final UserAccount user = userManager.getCurrentUser();

				// Ask to rate the app if the rating is high and the user should see the prompt
				if (rating > 3 && user.shouldPromptRating())
				{
					// The callback compares against these ids: 10151 is yes, and any other id,
					// 10152 included, is recorded as declined.
					final AlertWindow.Builder builder = new AlertWindow.Builder();
					builder.setMessageRes(R.string.feedbackwindow_appstore);
					builder.addButtonRes(R.string.button_later, 10152);
					builder.addButtonRes(R.string.button_yes, 10151);
					builder.show(new AlertWindow.AlertCallback()
						{
							@Override
							public void onButtonClick(AlertWindow alert, int buttonId)
							{
								if (buttonId == 10151)
								{
									// The user's answer is recorded either way, and the form
									// closes after both answers.
									user.recordRatingPrompt(true);
									AppUtils.rateApp();
								}
								else
								{
									user.recordRatingPrompt(false);
								}
								FeedbackWindow.this.dismiss();
							}
						});
					// Returning here leaves the dismissal to the alert callback, so the form stays
					// up until a button is pressed.
					return;
				}
				else // Thank the user and close window
				{
					ToastHelper.showToastRes(R.string.feedbackwindow_thanks);
					FeedbackWindow.this.dismiss();
				}
			}
		});
	}

	//-----------------------------------------------------------
	@Override
	public void onItemSelected(int id)
	//-----------------------------------------------------------
	{
		// Only the submit button is handled; other ids are ignored.
		if (id == R.id.submitBtnId)
		{
			submit();
		}
	}

	//-------------------------------------------
	@Override
	public boolean onBackPressed()
	//-------------------------------------------
	{
		// Just close the panel if they're not in the middle of doing something here
		// Otherwise confirm
		if (getRating() > 0 || !getComment().isEmpty())
		{
			AlertWindow.Builder builder = new AlertWindow.Builder();
			builder.setMessageRes(R.string.feedbackwindow_confirmclose);
			builder.addButtonRes(R.string.button_cancel, 0);
			builder.addButtonRes(R.string.button_close, 10153);
			builder.show(new AlertWindow.AlertCallback()
			{
				@Override
				public void onButtonClick(AlertWindow alert, int buttonId)
				{
					FeedbackWindow.this.dismiss();
				}
			});
			// True consumes the back press while the alert is up; false leaves the back press to
			// the default handling.
			return true;
		}

		return false;
	}
}
