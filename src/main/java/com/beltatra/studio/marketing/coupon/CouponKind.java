/*
 * Maps the server's integer coupon codes 0 to 3 onto coupon kinds through fromCode.
 */
package com.beltatra.studio.marketing.coupon;

public enum CouponKind {

    // Server codes: 0 NONE, 1 COUPON, 2 FREE_ORDER, 3 FIXED_PRICE.
    NONE,
    COUPON,
    FREE_ORDER,
    FIXED_PRICE;

    public static CouponKind fromCode (int aCode) {
        switch (aCode) {
        case 0: return NONE;
        case 1: return COUPON;
        case 2: return FREE_ORDER;
        case 3: return FIXED_PRICE;
        // Any other code, such as 4 or -1, throws rather than falling back to NONE.
        default: throw new IllegalArgumentException("Unknown coupon kind: " + aCode);
        }
    }
}
