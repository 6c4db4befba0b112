/*
 * Parses the plans response into the expiry in months, the credit cap and the plan list. It keeps
 * only active plans and sorts them by price, lowest first.
 */
package com.beltatra.studio.membership;

import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;

class MembershipTiers {

    public final ObjectList<MembershipPlan> plans;
    public final int expirationMonths;
    public final BigDecimal maxCredits;

    MembershipTiers (PropertyBag props) {
        ObjectList<PropertyBag> packs = props.getList("plans");
        expirationMonths = props.getInt("expMonths");
        maxCredits = BigDecimal.valueOf(props.getDouble("maxCredits"));

        // Capacity is the raw count, but plans that parse to null are dropped, so the list may be
        // shorter or even empty.
        plans = new ObjectList<>(packs.size());
        for (PropertyBag tierProps : packs) {
            MembershipPlan tier = MembershipPlan.parse(tierProps);
            if (tier != null) {
                plans.add(tier);
            }
        }

        // Sorting by price gives the tier carousel its cheapest-first page order.
        Collections.sort(plans.items, new Comparator<MembershipPlan>() {
            @Override
            public int compare (MembershipPlan a, MembershipPlan b) {
                return a.price.compareTo(b.price);
            }
        });
    }
}
