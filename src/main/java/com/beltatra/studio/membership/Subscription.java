/*
 * Holds a user's subscription: its name, next bill date, price and status code, with the code
 * resolved to a MembershipStatus. The JSON annotations name the fields to serialise and leave the
 * derived status out.
 */
package com.beltatra.studio.membership;

import com.beltatra.presto.json.Json.JsonIgnore;
import com.beltatra.presto.json.Json.JsonName;
import com.beltatra.presto.util.PropertyBag;

import java.math.BigDecimal;

public class Subscription {
    @JsonName(name = "name")
    public final String name;
    @JsonName(name = "nextBillDate")
    public final String nextBillDate;
    @JsonName(name = "price")
    public final BigDecimal price;
    @JsonName(name = "status")
    public final int status;

    /**
     * Derived from status when the object is built, and excluded from JSON output.
     */
    @JsonIgnore
    public final MembershipStatus membershipStatus;

    /**
     * Placeholder used when no subscription bag is present: null fields plus the unprecedented
     * status and its code 100.
     */
    private Subscription () {
        name = null;
        nextBillDate = null;
        price = null;
        status = MembershipStatus.UNPRECEDENTED.code;
        membershipStatus = MembershipStatus.UNPRECEDENTED;
    }

    private Subscription (PropertyBag props) {
        props.getString("idSubscription");
        name = props.getString("name");
        props.getString("description");
        nextBillDate = props.getString("nextBillDate");
        props.getString("endDate");
        props.getString("expirationDate");
        price = BigDecimal.valueOf(props.getDouble("price"));
        status = props.getInt("status");

        // An unknown status code throws from fromCode, so parsing fails instead of producing a
        // subscription.
        membershipStatus = MembershipStatus.fromCode(status);
    }

    public static Subscription parse (PropertyBag props) {
        // Never returns null: a null bag gives the placeholder.
        return (props != null) ? new Subscription(props) : new Subscription();
    }
}
