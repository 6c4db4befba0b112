/*
 * Maps a project's contents to one of six fixed charge codes, using different codes for the
 * business app. resolve checks the custom request first, then a chosen background, then
 * enhancement selections. It returns null when none of these applies.
 */
package com.beltatra.studio.project.pricing;

import com.beltatra.BeltatraApp;
import com.beltatra.studio.project.ProjectData;

public class ChargeType {

    private static final ChargeType basicPlan = new ChargeType("BD1");
    private static final ChargeType standardPlan = new ChargeType("BD2");
    private static final ChargeType premiumPlan = new ChargeType("BD3");
    private static final ChargeType businessPlan = new ChargeType("BD4");
    private static final ChargeType trialPlan = new ChargeType("BD7");
    private static final ChargeType upgradePlan = new ChargeType("BD9");

    /**
     * Instances exist only as the private constants above, so two equal codes are always the same
     * object.
     */
    public final String code;

    private ChargeType(String code) {
        this.code = code;
    }

    // Picks the charge from the custom request, the background and the enhancements, in that order
    public static ChargeType resolve(ProjectData data) {
        boolean business = BeltatraApp.get().isBusinessApp();
        if (data.getCustomRequest().hasMsg()) {
            ChargeType type = business ? businessPlan : standardPlan;
            // Attachments raise a consumer custom request to premiumPlan; in the business app the
            // plan stays businessPlan either way.
            if (!data.getCustomRequest().getAttachments().isEmpty() && !business) {
                type = premiumPlan;
            }
            return type;
        } else if (data.getBackground() != null) {
            // This is a reference comparison: a background that is the same object as
            // getEnhancements().getEnhancements() is not treated as a chosen background.
            if (data.getBackground() != data.getEnhancements().getEnhancements()) {
                return business ? upgradePlan : basicPlan;
            } else {
                return business ? businessPlan : basicPlan;
            }
        } else if (data.getEnhancements().hasSelection()) {
            return business ? businessPlan : trialPlan;
        } else {
            return null;
        }
    }

}
