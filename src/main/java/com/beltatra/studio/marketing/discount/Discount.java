/*
 * Holds a discount read from a property bag: its type, its value and whether a promotion is
 * available.
 */
package com.beltatra.studio.marketing.discount;

import com.beltatra.presto.util.PropertyBag;

import java.math.BigDecimal;

public class Discount {

    public final DiscountType type;
    public final BigDecimal value;
    public final boolean availablePromo;

    private Discount (PropertyBag props) {
        type = DiscountType.fromCode(props.getInt("type"));
        props.getString("promoMessage");
        value = BigDecimal.valueOf(props.getDouble("value"));
        availablePromo = props.getBoolean("availablePromo");
    }

    /**
     * Returns null for a null bag, so callers must check the result before use.
     */
    public static Discount parse (PropertyBag props) {
        return (props != null)? new Discount(props) : null;
    }

    /**
     * Usable only when both conditions hold: a real discount type and the promo flag.
     */
    public boolean isUsable () {
        return (type != DiscountType.NO_DISCOUNT) && availablePromo;
    }
}
