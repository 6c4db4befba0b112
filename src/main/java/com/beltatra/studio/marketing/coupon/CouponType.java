/*
 * Lists the coupon types and maps the integer codes -1, 0 and 1 back to constants; any other code
 * throws IllegalArgumentException.
 */
package com.beltatra.studio.marketing.coupon;

public enum CouponType {

    NONE(-1),
    CREDITS(0),
    PERCENTAGE(1);

    CouponType (int aCode) {}

    public static CouponType fromCode (int aCode) {
        switch (aCode) {
        case -1: return NONE;
        case 0: return CREDITS;
        case 1: return PERCENTAGE;
        default: throw new IllegalArgumentException("Unknown coupon type: " + aCode);
        }
    }
}
