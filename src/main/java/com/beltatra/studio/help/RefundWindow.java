/*
 * Form that collects a first name, last name, email and reason, checks them and sends them through
 * RefundRequest. Every failed check shows the same err_refund_info alert and sends nothing. After
 * the server replies, either outcome logs an analytics event with the user id, full name and
 * email, shows a success or failure message and closes the form.
 */
package com.beltatra.studio.help;

import com.beltatra.AnalyticsEvent;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.UIEditText;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.user.UserManager;

//--------------------------------------
public class RefundWindow extends BaseWindow
//--------------------------------------
{
	//---------------------------------------------------------------
	public RefundWindow()
	//---------------------------------------------------------------
	{
		super(R.layout.refund_window, AnalyticsEvent.refundWindow);
	}

	//---------------------------------------------------------------
	private boolean isValidName(String name)
	//---------------------------------------------------------------
	{
		// Names must have 1 to 50 characters after trimming; an all-space field trims to length 0
		// and fails.
		return name.length() > 0 && name.length() <= 50;
	}

	//---------------------------------------------------------------
	private boolean isValidReason(String reason)
	//---------------------------------------------------------------
	{
		// Reasons need 11 to 1000 characters: a 10-character reason fails, since the test is
		// strictly greater than 10.
		return reason.length() > 10 && reason.length() <= 1000;
	}

	//---------------------------------------------------------------
	private void submit()
	//---------------------------------------------------------------
	{
		UIEditText firstNameEdit = findView(R.id.refundFirstNameId);
		// All four fields are trimmed before checking and sending, so surrounding spaces neither
		// count toward the limits nor reach the server.
		final String firstName = firstNameEdit.getText().toString().trim();
		UIEditText lastNameEdit = findView(R.id.refundLastNameId);
		final String lastName = lastNameEdit.getText().toString().trim();
		UIEditText refundEmail = findView(R.id.refundEmailId);
		final String email = refundEmail.getText().toString().trim();
		UIEditText refundReason = findView(R.id.refundReasonId);
		final String reason = refundReason.getText().toString().trim();

		// Checks run in order, names then email then reason, and stop at the first failure; they
		// share one message, so the user isn't told which field is wrong.
		if (!isValidName(firstName) || !isValidName(lastName))
		{
			AlertWindow.showMessageById(R.string.err_refund_info);
			return;
		}
		else if (!StringUtil.isValidEmail(email))
		{
			AlertWindow.showMessageById(R.string.err_refund_info);
			return;
		}
		else if (!isValidReason(reason))
		{
			AlertWindow.showMessageById(R.string.err_refund_info);
			return;
		}

		// A new request for each submit, since RefundRequest keeps its listener in a field.
		RefundRequest request = new RefundRequest();
		request.send(firstName, lastName, email, reason, new RefundRequest.Listener()
		{
			@Override
			public void onSuccess()
			{
				// Notify analytics
				EventBus.EventBuilder event = EventBus.begin(AnalyticsEvent.refundAccepted);
				// The current user must exist when the reply arrives, since userId is read without
				// a null check.
				event.put("user_id", UserManager.getInstance().getCurrentUser().userId);
				event.put("name", firstName + " " + lastName);
				event.put("email", email);
				event.send();

				AlertWindow.showMessageById(R.string.refund_success);
				// The form closes after both outcomes, so a new attempt needs a fresh form.
				RefundWindow.this.dismiss();
			}

			@Override
			public void onFailure()
			{
				// Notify analytics
				EventBus.EventBuilder event = EventBus.begin(AnalyticsEvent.refundDeclined);
				event.put("user_id", UserManager.getInstance().getCurrentUser().userId);
				event.put("name", firstName + " " + lastName);
				event.put("email", email);
				event.send();

				AlertWindow.showMessageById(R.string.refund_failed);
				RefundWindow.this.dismiss();
			}
		});
	}

	//---------------------------------------------------------------
	@Override
	public void onItemSelected(int itemId)
	//---------------------------------------------------------------
	{
		// Only the submit button is handled.
		if (itemId == R.id.refundSubmitBtnId)
		{
			submit();
		}
	}
}
