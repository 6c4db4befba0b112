/*
 * Shows a shortened referral link and lets the user copy it or share it. The link given to the
 * constructor is kept for both buttons. The copy button puts it on the clipboard and confirms with
 * a toast. The submit button fills it into the message template and opens the share flow with a
 * title and subject from resources.
 */
package com.beltatra.referral;

import com.beltatra.AnalyticsEvent;
import com.beltatra.presto.share.SocialShareHelper;
import com.beltatra.presto.util.AppUtils;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.util.StringUtil.TextTemplate;
import com.beltatra.presto.view.UITextView;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.ToastHelper;
import com.beltatra.studio.biz.R;

class ReferralWindow extends BaseWindow {
	private final String url;
	
	ReferralWindow(String url) {
		super(R.layout.referral_window, AnalyticsEvent.orderReferralWindow);
		this.url = url;
		
		UITextView textView = findView(R.id.referralUrlId);
		TextTemplate template = StringUtil.createTemplate(R.string.referral_url);
		template.withKeys("{url}");
		template.replaceKeys(url);
		// The template is rendered as HTML, so markup in the resource string formats the displayed
		// link.
		textView.setText(template.toHtml());
	}
	
	@Override
	public void onItemSelected(int id) {
		if (id == R.id.referralCopyBtnId) {
			AppUtils.copyToClipboard(url);
			ToastHelper.showToastRes(R.string.referral_copied);
		} else if (id == R.id.referralSubmitBtnId) {
			TextTemplate template = StringUtil.createTemplate(R.string.referral_text_msg);
			template.withKeys("{url}");
			template.replaceKeys(url);
			String text = template.getResult();
			
			SocialShareHelper helper = new SocialShareHelper();
			String title = StringUtil.getResourceString(R.string.referral_prompt);
			String subject = StringUtil.getResourceString(R.string.referral_subject);
			helper.share(title, subject, text, null, null);
		}
	}
}
