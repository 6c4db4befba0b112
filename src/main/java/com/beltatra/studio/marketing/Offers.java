/*
 * Holds the current user's marketing state (offer text, promo discount, coupon, credits,
 * free-order count) together with the time offers were last set, and turns it into a discount
 * banner. The constructor registers the instance with the app broadcaster, and on message 10100 it
 * starts an OffersFetcher whose response writes back through setOffers on the app's shared Offers
 * instance. bindDiscountBanner reads the current user, the promo and the coupon to pick one banner
 * message and fill it into a view.
 */
package com.beltatra.studio.marketing;

import android.view.View;
import android.widget.TextView;

import com.beltatra.BeltatraApp;
import com.beltatra.presto.event.MessageListener;
import com.beltatra.presto.util.AppUtils;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.MathUtil;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.marketing.coupon.Coupon;
import com.beltatra.studio.marketing.coupon.CouponKind;
import com.beltatra.studio.marketing.coupon.CouponType;
import com.beltatra.studio.marketing.discount.Discount;
import com.beltatra.studio.marketing.discount.DiscountType;
import com.beltatra.studio.marketing.offer.OfferInfo;
import com.beltatra.studio.project.invoice.Invoice;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

import java.math.BigDecimal;

public class Offers implements MessageListener {

    /**
     * Set at construction and on every setOffers call, and used only by isStaleFetch.
     */
    private long lastFetchTime;
    private Discount promo;
    private int freeOrdersRemaining;
    private BigDecimal credits;
    private OfferInfo offerInfo;
    private Coupon coupon;

    public OfferInfo getOfferInfo() {
        return offerInfo;
    }

    public void setFreeOrdersRemaining(int num) {
        // Negative counts are clamped to zero, so setFreeOrdersRemaining(-3) stores 0.
        freeOrdersRemaining = MathUtil.max(num, 0);
    }

    public Offers() {
        lastFetchTime = AppUtils.nowMillis();

        //Listen for broadcast messages.
        BeltatraApp.get().mBroadcaster.addListener(this);
    }

    public void setOffers(OfferInfo info, Discount promotion) {
        offerInfo = info;
        promo = promotion;
        // Refreshing the timestamp here restarts the staleness window for isStaleFetch.
        lastFetchTime = AppUtils.nowMillis();
    }

    public void setCoupon(Coupon c) {
        coupon = c;
    }

    public void setCredits(BigDecimal c) {
        credits = c;
    }

    public int getFreeOrdersRemaining() {
        return freeOrdersRemaining;
    }

    public void onFreeOrdersChanged(int numRemaining) {
    }

    public BigDecimal getCredits() {
        return credits;
    }

    public boolean hasPromo() {
        // A promo object counts only when it reports itself usable, not just when it is non-null.
        return promo != null && promo.isUsable();
    }

    public boolean hasNewOffers() {
        return (offerInfo != null && offerInfo.hasText()) || hasPromo();
    }

    public boolean isStaleFetch() {
        // 18 hours
        final long timeout = 18L * 3600 * 1000;
        return (lastFetchTime + timeout) < AppUtils.nowMillis();
    }

    // invoice may be null, in which case only the 'first order' discounts are considered.
    public boolean bindDiscountBanner(View view, Invoice invoice) {
        // Branches are checked in priority order: a free-trial invoice wins, then users with
        // orders see the promo, and users without orders see the coupon. If none of these sets a
        // message, the invoice's own promo message is used as a fallback.
        UserManager users = UserManager.getInstance();
        UserAccount user = users.getCurrentUser();
        String value = "";
        boolean showBanner = false;
        int message = 0;
        Log2.logIf(user != null, "Cannot show special offers for a null user.");
        if (invoice != null && invoice.freeTrial) {
            value = "";
            message = R.string.discount_banner_free;
            showBanner = true;
        } else if (user.hasOrders) {
            // This branch tests availablePromo rather than the isUsable check that hasPromo uses,
            // and a promo type outside the four listed leaves the banner hidden.
            if (promo != null && promo.availablePromo) {
                if (promo.type == DiscountType.DOLLAR_DISCOUNT) {
                    value = StringUtil.formatCurrency(promo.value, true);
                    message = R.string.discount_banner_dollar;
                    showBanner = true;
                } else if (promo.type == DiscountType.PERCENTAGE_DISCOUNT) {
                    // Percentages are truncated to an integer, so a value of 12.5 shows as "12".
                    value = Integer.toString(promo.value.intValue());
                    message = R.string.discount_banner_percent;
                    showBanner = true;
                } else if (promo.type == DiscountType.FIXED_PRICE) {
                    value = StringUtil.formatCurrency(promo.value, true);
                    message = R.string.discount_banner_dollar_exact;
                    showBanner = true;
                } else if (promo.type == DiscountType.FREE_ORDER) {
                    value = "";
                    message = R.string.discount_banner_free;
                    showBanner = true;
                }
            }
        } else {
            if (coupon != null && coupon.kind != CouponKind.NONE) {
                // isFreeCoupon is checked before the kind, so a free coupon of any kind gets the
                // free banner.
                if (coupon.isFreeCoupon()) {
                    message = R.string.discount_banner_free;
                    value = "";
                    showBanner = true;
                } else if (coupon.kind == CouponKind.FREE_ORDER) {
                    value = "";
                    message = R.string.discount_banner_free;
                    showBanner = true;
                } else if (coupon.kind == CouponKind.COUPON) {
                    if (coupon.couponType == CouponType.PERCENTAGE) {
                        value = Integer.toString(coupon.value.intValue());
                        message = R.string.discount_banner_percent;
                        showBanner = true;
                    } else {
                        value = StringUtil.formatCurrency(coupon.value, true);
                        message = R.string.discount_banner_dollar;
                        showBanner = true;
                    }
                } else {
                    value = StringUtil.formatCurrency(coupon.value, true);
                    message = R.string.discount_banner_dollar_exact;
                    showBanner = true;
                }
            }
        }
        // Every branch above that sets showBanner also sets a non-zero message, so message == 0
        // means nothing was chosen yet.
        if (message == 0 && invoice != null && invoice.hasPromoMessage()) {
            message = R.string.discount_banner_savings;
            value = invoice.promoMessage;
            showBanner = true;
        }

        if (showBanner) {
            // The {first} key is filled with the first-order wording only for users without
            // orders, and is left empty otherwise.
            String first = !user.hasOrders ? StringUtil.getResourceString(R.string.discount_banner_firstorder) : "";
            StringUtil.TextTemplate template = StringUtil.createTemplate(message);
            template.withKeys("{first}", "{value}");
            template.replaceKeys(first, value);

            CharSequence personalized = template.toHtml();
            TextView tv = view.findViewById(R.id.discountMessageId);
            tv.setText(personalized);
        }
        // The view is hidden with GONE when no banner applies, so it takes no layout space.
        view.setVisibility(showBanner ? View.VISIBLE : View.GONE);
        return showBanner;
    }

    @Override
    public void listenToMessage(int message, Object id, Object data) {
        if (message == 10100) {
            OffersFetcher offersFetcher = new OffersFetcher();
            offersFetcher.fetchOffers(null);
        }
    }
}
