/*
 * Maps the server's integer discount codes 0 to 4 onto discount types through fromCode. FREE_ORDER
 * is 4 here but 2 in CouponKind.
 */
package com.beltatra.studio.marketing.discount;

public enum DiscountType {

    // Server codes: 0 NO_DISCOUNT, 1 DOLLAR_DISCOUNT, 2 PERCENTAGE_DISCOUNT, 3 FIXED_PRICE, 4 FREE_ORDER.
    NO_DISCOUNT,
    DOLLAR_DISCOUNT,
    PERCENTAGE_DISCOUNT,
    FIXED_PRICE,
    FREE_ORDER;

    public static DiscountType fromCode (int aCode) {
        switch (aCode) {
        case 0: return NO_DISCOUNT;
        case 1: return DOLLAR_DISCOUNT;
        case 2: return PERCENTAGE_DISCOUNT;
        case 3: return FIXED_PRICE;
        case 4: return FREE_ORDER;
        // Any code outside 0 to 4, such as 5, throws instead of defaulting to NO_DISCOUNT.
        default: throw new IllegalArgumentException("Unknown discount type: " + aCode);
        }
    }
}
