/*
 * Parses one membership plan from a property bag. parse returns null for any plan whose status is
 * not 1, so callers keep only active plans.
 */
package com.beltatra.studio.membership;

import com.beltatra.presto.util.AppUtils;
import com.beltatra.presto.util.PropertyBag;

import java.math.BigDecimal;

public class MembershipPlan {
    public final String planId;
    public final String name;
    public final String description;
    public final BigDecimal price;
    public final BigDecimal credits;
    public final int photoCount;
    public final BigDecimal savings;

    private MembershipPlan (PropertyBag props) {
        planId = props.getString("planId");
        name = props.getString("name");
        description = props.getString("longDescription");
        price = BigDecimal.valueOf(props.getDouble("price"));
        // Given credits sit nested under "options" as a string and are parsed with
        // Double.parseDouble; a non-numeric value throws NumberFormatException.
        credits = BigDecimal.valueOf(Double.parseDouble(props.getBag("options").getString("givenCredits")));
        photoCount = props.getInt("numPhotos");

        // Savings is credits minus price; for example, 120 credits at a price of 100 gives 20.
        savings = credits.subtract(price);
        AppUtils.percentDrop(credits.floatValue(), price.floatValue());
    }

    public static MembershipPlan parse (PropertyBag props) {
        boolean active = (props.getInt("status") == 1);
        return (active) ? new MembershipPlan(props) : null;
    }
}
