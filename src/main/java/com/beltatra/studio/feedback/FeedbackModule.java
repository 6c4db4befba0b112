/*
 * Module that opens the feedback form only for a user that UserManager reports as ready. execute
 * asks UserManager to require a user, passing the signup prompt string. Only when the callback
 * reports a ready user does it build a FeedbackWindow and present it as a form. The property bag
 * is accepted for the reflective constructor but never read.
 */
package com.beltatra.studio.feedback;

import androidx.annotation.Keep;

import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.presto.window.module.Module;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

//---------------------------------------------------------
@Keep
public class FeedbackModule implements Module
//---------------------------------------------------------
{
	//---------------------------------------------------------------
	public FeedbackModule(PropertyBag properties)
	//---------------------------------------------------------------
	{
		super();
	}

	//---------------------------------------------------------------
	@Override
	public void execute()
	//---------------------------------------------------------------
	{
		UserManager.UserCallback callback = new UserManager.UserCallback()
		{
			@Override
			public void onUserReady(UserAccount user)
			{
				FeedbackWindow window = new FeedbackWindow();
				WindowManager.get().presentWindowAsForm(window, false);
			}
		};

		// Nothing is shown here directly; the window opens only from onUserReady.
		UserManager.getInstance().requireUser(R.string.signup_prompt_feedback, callback);
	}
}
