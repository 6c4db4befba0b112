/*
 * Builds a coupon from a property bag by mapping the integer "type" and "couponType" codes to
 * enums and reading "value" as a BigDecimal.
 */
package com.beltatra.studio.marketing.coupon;

import com.beltatra.presto.util.PropertyBag;

import java.math.BigDecimal;

public class Coupon {
    public final CouponKind kind;
    public final CouponType couponType;
    public final BigDecimal value;

    public Coupon (PropertyBag props) {
        kind = CouponKind.fromCode(props.getInt("type"));
        couponType = CouponType.fromCode(props.getInt("couponType"));
        value = BigDecimal.valueOf(props.getDouble("value"));
    }

    /**
     * Uses compareTo instead of equals, so 100 and 100.0 both count as free even though
     * BigDecimal.valueOf gives them different scales.
     */
    public boolean isFreeCoupon () {
        return (kind == CouponKind.COUPON) &&
            (couponType == CouponType.PERCENTAGE) &&
            value.compareTo(BigDecimal.valueOf(100)) == 0;
    }
}
