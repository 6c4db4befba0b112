/*
 * Fixed set of membership states, each with a numeric code and a label. fromCode returns the
 * shared instances, which lets callers compare them by identity.
 */
package com.beltatra.studio.membership;

public class MembershipStatus {

    public static final MembershipStatus ACTIVE = new MembershipStatus(0, "Active");
    public static final MembershipStatus PAST_DUE = new MembershipStatus(1, "Past due");
    public static final MembershipStatus EXPIRED = new MembershipStatus(2, "Expired");
    public static final MembershipStatus CANCELED = new MembershipStatus(3, "Canceled");
    public static final MembershipStatus UNPRECEDENTED = new MembershipStatus(100, "Unprecedented");

    public final int code;
    public final String label;

    public MembershipStatus (int aCode, String aLabel) {
        code = aCode;
        label = aLabel;
    }

    /**
     * Codes 0 to 3 and 100 map to the shared constants, and any other code throws
     * IllegalStateException. Instances made through the public constructor are never returned
     * here.
     */
    public static MembershipStatus fromCode (int aCode) {
        switch (aCode) {
        case 0: return ACTIVE;
        case 1: return PAST_DUE;
        case 2: return EXPIRED;
        case 3: return CANCELED;

        case 100: return UNPRECEDENTED;

        default: throw new IllegalStateException("Illegal membership status: " + aCode);
        }
    }

    /**
     * Compares by identity, so only the shared constants can match. Live covers active, past due
     * and expired, but not canceled or unprecedented.
     */
    public boolean isLive () {
        return (this == ACTIVE) || (this == PAST_DUE) || (this == EXPIRED);
    }
}
