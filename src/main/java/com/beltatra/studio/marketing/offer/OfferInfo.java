/*
 * Parses offer text and a coupon code from a property bag, turning empty strings into null so the
 * checks only have to test for null.
 */
package com.beltatra.studio.marketing.offer;

import com.beltatra.presto.util.PropertyBag;

public class OfferInfo {

    public String text;
    public String couponCode;

    public OfferInfo(PropertyBag nameValues) {
        String txt = nameValues.getString("offerText");
        String coupon = nameValues.getString("offerCoupon");
        text = (txt == null || txt.isEmpty() ? null : txt);
        couponCode = (coupon == null || coupon.isEmpty() ? null : coupon);
    }

    public static boolean isValidCode(String promoCode) {
        // The string must be non-empty and made only of ASCII letters and digits: "AB12" passes
        // and "AB-12" fails.
        return !promoCode.isEmpty() && promoCode.matches("[a-zA-Z0-9]*");
    }

    public boolean hasCoupon() {
        // A coupon only counts when there is also offer text to show it with.
        return couponCode != null && hasText();
    }

    public boolean hasText() {
        return text != null;
    }
}
