/*
 * Builds a personal referral link, shortens it over HTTP and shows the result in a ReferralWindow.
 * The display name, or a default resource string when it is null, is joined to the tag,
 * Base64-encoded and placed into the referral URL template. That URL is then URL-encoded into the
 * shortener template. The shortener's response body is taken as the short link.
 */
package com.beltatra.referral;

import com.beltatra.api.ApiHelper;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.network.UrlUtils;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.util.StringUtil.TextTemplate;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.presto.window.module.Module;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.user.UserManager;

public class ReferralAction implements Module {
	private final String tag;
	
	public ReferralAction(String tag) {
		this.tag = tag;
	}
	
	@Override
	public void execute() {
		String userName = UserManager.getInstance().getCurrentUser().getDisplayName();
		if (userName == null) {
			userName = StringUtil.getResourceString(R.string.referral_default_name);
		}
		
		// For a user named Ana and tag "promo", the raw token is "Ana:promo" before encoding.
		String token = userName + ':' + tag;
		final String token64 = StringUtil.encodeStringBase64(token);
		
		TextTemplate template = StringUtil.createTemplate(R.string.beltatra_referral_url);
		template.withKeys("{token}");
		template.replaceKeys(token64);
		String longUrl = template.getResult();
		
		// The long referral link is passed to the shortener request
		TextTemplate shortenerTemplate = StringUtil.createTemplate(R.string.bitly_url);
		shortenerTemplate.withKeys("{longurl}");
		shortenerTemplate.replaceKeys(UrlUtils.encode(longUrl));
		String shortenerUrl = shortenerTemplate.getResult();
		
		HttpRequests.get(shortenerUrl, null, null, true, false, new ResponseCallback() {
			@Override
			public void onResponse(HttpResponse response, boolean silent) {
				// A failed response is dropped with no message. Errors while building or
				// presenting the window are logged and reported under "Referral".
				if (response.isSuccess()) {
					try {
						String body = response.getText();
						ReferralWindow window = new ReferralWindow(body);
						WindowManager.get().presentWindowAsForm(window, false);
					} catch (Exception e) {
						Log2.logException(e);
						ApiHelper.reportException("Referral", e);
					}
				}
			}
		});
	}
}
