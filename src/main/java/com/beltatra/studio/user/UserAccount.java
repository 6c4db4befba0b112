/*
 * Holds the signed-in account read from a PropertyBag and written back to JSON through its
 * JsonName annotations. The file-backed prefs map is attached separately by UserManager and left
 * out of JSON. Identity fields are final and set once; updateFrom refreshes only a few mutable
 * fields, while credits and subscription are replaced through UserManager. Rating-prompt timing
 * and the signature toggle are stored in prefs, and each setter saves the map straight away. Two
 * static helpers test strings for accent marks.
 */
package com.beltatra.studio.user;

import com.beltatra.BeltatraApp;
import com.beltatra.presto.json.Json.JsonIgnore;
import com.beltatra.presto.json.Json.JsonName;
import com.beltatra.presto.util.AppInfo;
import com.beltatra.presto.util.AppUtils;
import com.beltatra.presto.util.FilePropertyMap;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.studio.membership.Subscription;

import java.math.BigDecimal;
import java.text.Normalizer;

/**
 * A class to represent the logged in user account. Note that this class holds some preferences,
 * so shouldn't be instantiated without the consent of the UserManager.
 */

public class UserAccount {
    @JsonName(name = "userId")
    public final String userId;

    @JsonName(name = "name")
    public final String name;

    @JsonName(name = "lastName")
    public final String lastName;

    @JsonName(name = "email")
    public final String email;

    @JsonName(name = "signature")
    public String signature;

    @JsonName(name = "trackingType")
    public String trackingType;

    /**
     * Package-private so UserManager.setCredits can replace it; other callers read it through
     * getCredits.
     */
    @SuppressWarnings("unused")
    @JsonName(name="credits")
    BigDecimal credits;

    @JsonName(name = "payCount")
    public int payCount;

    @JsonName(name = "hasOrders")
    public boolean hasOrders;

    @JsonName(name = "useLogo")
    public boolean useLogo;

    @JsonName(name = "subscription")
    public Subscription subscription;

    // User preferences for this account
    @JsonIgnore
    FilePropertyMap prefs;

    UserAccount(PropertyBag data) {
        userId = data.getString("userId");
        name = data.getString("name");
        lastName = data.getString("lastName");
        email = data.getString("email");
        signature = data.getString("signature");
        trackingType = data.getString("trackingType");
        // Read as a double and converted with BigDecimal.valueOf, which goes through the double's
        // decimal text, so 0.1 becomes exactly 0.1 rather than a long binary expansion.
        credits = BigDecimal.valueOf(data.getDouble("credits"));
        payCount = data.getInt("payCount");
        hasOrders = data.getBoolean("hasOrders");
        useLogo = data.getBoolean("useLogo");
        subscription = Subscription.parse(data.getBag("subscription"));
    }

    /**
     * Requires at least three characters after trimming and no change under stripAccents. A value
     * containing an accented letter fails the equality check, and null or "ab" fails at once.
     */
    public static boolean isCanonical(String str) {
        if(str == null || str.trim().length() < 3) return false;
        return str.equals(StringUtil.stripAccents(str));
    }

    /**
     * NFKD splits a letter such as é into a base letter plus a combining mark, so once the \p{M}
     * marks are removed the result no longer equals the input. Compatibility characters such as
     * ligatures are also decomposed and likewise return false. Null or empty input returns false.
     */
    public static boolean hasNoAccents(String value) {
        if (value == null || value.isEmpty()) return false;
        String normalized = Normalizer.normalize(value, Normalizer.Form.NFKD);
        return normalized.replaceAll("\\p{M}", "").equals(value);
    }

    public String getDisplayName()
    {
        // Falls back to lastName only when name is present but empty; a null name is returned as
        // null.
        if (name != null && name.isEmpty()) return lastName;
        return name;
    }

    /**
     * Only the five mutable profile fields are refreshed; identity fields, credits and
     * subscription keep their values.
     */
    public void updateFrom(PropertyBag data) {
        signature = data.getString("signature");
        trackingType = data.getString("trackingType");
        payCount = data.getInt("payCount");
        hasOrders = data.getBoolean("hasOrders");
        useLogo = data.getBoolean("useLogo");
    }

    //region Rating

    public void recordRatingPrompt(boolean appRated) {
        // Rating records the current versionCode, which suppresses prompts until the version code
        // rises. Declining instead sets the next allowed time 604800000 ms ahead, which is 7 × 24
        // × 60 × 60 × 1000.
        if (appRated) {
            AppInfo appInfo = BeltatraApp.get().mAppInfo;
            prefs.putInt("versionLastRated", appInfo.versionCode);
        } else {
            // Schedule for 7 days later
            prefs.putLong("nextRatingNagTime", AppUtils.nowMillis() + 604800000L);
        }
        // Saving after either branch makes the choice survive a restart.
        prefs.save();
    }

    public boolean shouldPromptRating() {
        AppInfo appInfo = BeltatraApp.get().mAppInfo;
        // Both conditions must hold: the stored rated version must be below the current one, and
        // the stored nag time must already have passed.
        return prefs.getInt("versionLastRated") < appInfo.versionCode &&
                prefs.getLong("nextRatingNagTime") < AppUtils.nowMillis();
    }

    //endregion

    //region Signature

    public void setSignatureEnabled(boolean enabled) {
        // Saved at once, so the toggle persists without a later save call.
        prefs.putBoolean("signatureEnabled", enabled);
        prefs.save();
    }

    public boolean isSignatureEnabled() {
        return prefs.getBoolean("signatureEnabled");
    }

    //endregion

    public BigDecimal getCredits() {
        return credits;
    }

    public String getFullName() {
        // Joins name and lastName with a single space; returns null only when name is null.
        return name != null ? name + " " + lastName : null;
    }

    public boolean hasActiveSubscription() {
        // Relies on subscription being set, as the constructor does from Subscription.parse.
        return subscription.membershipStatus.isLive();
    }
}
