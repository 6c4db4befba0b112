/*
 * Shows the offers screen from the app's shared Offers instance, binding three sections once in
 * the constructor: the offer and coupon text, the membership pitch, and a share message that
 * includes the user's credits. The offer section is visible only when the offer has text, and the
 * membership section only when membership is enabled and the user has no active subscription.
 * Picking the membership info menu item runs MembershipModule.
 */
package com.beltatra.studio.marketing;

import android.view.View;
import android.widget.TextView;

import com.beltatra.AnalyticsEvent;
import com.beltatra.BeltatraApp;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.UITextView;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.marketing.offer.OfferInfo;
import com.beltatra.studio.membership.MembershipModule;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

class OffersWindow extends BaseWindow {

    OffersWindow() {
        super(R.layout.offers_window, AnalyticsEvent.offersWindow);
        Offers o = BeltatraApp.get().mOffers;
        bindCoupon(o);
        bindMembership(o);
        bindSocialMessage(o);
    }

    private void bindCoupon(Offers o) {
        OfferInfo oi = o.getOfferInfo();
        boolean showOfferCoupon = oi != null && oi.hasText();
        // Without a coupon the raw offer text is shown and the code line is set to empty. With a
        // coupon, both lines are wrapped in their banner templates.
        if (showOfferCoupon) {
            CharSequence offerMsg = oi.text;
            CharSequence offerCode = "";
            if (oi.hasCoupon()) {
                StringUtil.TextTemplate template = StringUtil.createTemplate(R.string.coupon_banner_msg);
                template.withKeys("{msg}");
                template.replaceKeys(oi.text);
                offerMsg = template.toHtml();
                template = StringUtil.createTemplate(R.string.coupon_banner_code);
                template.withKeys("{code}");
                template.replaceKeys(oi.couponCode);
                offerCode = template.toHtml();
            }
            TextView tv = findView(R.id.offerCouponMessageId);
            tv.setText(offerMsg);
            tv = findView(R.id.offerCouponCodeId);
            tv.setText(offerCode);
        }
        findView(R.id.offerCouponId).setVisibility(showOfferCoupon ? View.VISIBLE : View.GONE);
    }

    private void bindMembership(Offers o) {
        //Show subscription membership information, if available
        UserManager users = UserManager.getInstance();
        final UserAccount user = users.getCurrentUser();
        // A null user hides the membership section instead of failing.
        boolean showMembership = BeltatraApp.get().mMembershipEnabled && user != null &&
                !user.hasActiveSubscription();
        findView(R.id.offerMembershipId).setVisibility(showMembership ? View.VISIBLE : View.GONE);
    }

    private void bindSocialMessage(Offers o) {
        // Credits are formatted as currency and inserted into the share template's {credits} key.
        final String offerCredits = StringUtil.formatCurrency(o.getCredits(), true);
        final TextView messageTextView = (UITextView)findView(R.id.offerSocialMessageId);

        StringUtil.TextTemplate templates = StringUtil.createTemplate(R.string.share_offer_msg);
        templates.withKeys("{credits}");
        templates.replaceKeys(offerCredits);

        messageTextView.setText(templates.toHtml());
    }

    @Override
    public void onItemSelected(int menuId) {
        if (menuId == R.id.membershipInfoBtnId) {
            new MembershipModule().execute();
        }
    }
}
