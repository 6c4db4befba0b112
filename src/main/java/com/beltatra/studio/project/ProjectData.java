/*
 * Holds the state of one project: the masked foreground photo, an optional background design, the
 * enhancement selection, a custom request and an optional business target. It is built either from
 * parts once a photo is masked or from a PropertyBag read back from storage. serialize writes the
 * keys that the bag constructor reads, so the two must change together.
 */
package com.beltatra.studio.project;

import com.beltatra.BeltatraApp;
import com.beltatra.request.Request;
import com.beltatra.industry.Target;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.design.BackgroundItem;
import com.beltatra.studio.project.design.CameraBackground;
import com.beltatra.studio.project.lookbook.LookbookDesignEntry;
import com.beltatra.studio.project.enhancement.EnhancementSelection;
import com.beltatra.studio.project.photo.MaskedPhoto;

import java.io.IOException;

public class ProjectData {

    private MaskedPhoto foreground;
    private BackgroundItem background;
    private EnhancementSelection enhancements;
    private Request customRequest;
    private Target businessTarget;

    public ProjectData(MaskedPhoto foreground, BackgroundItem background, EnhancementSelection enhancements, Request customRequest, Target businessTarget) {
        this.foreground = foreground;
        this.background = background;
        this.enhancements = enhancements;
        this.customRequest = customRequest;
        this.businessTarget = businessTarget;
    }

    public ProjectData(PropertyBag data) throws IOException {
        foreground = new MaskedPhoto(data.getBag("foreground"));
        PropertyBag backgroundData = data.getBag("background");
        // A missing background bag, or a type other than "lookbook" or "camera", leaves the
        // background null.
        if (backgroundData != null) {
            String type = backgroundData.getString("type");
            if (type.equals("lookbook")) {
                background = LookbookDesignEntry.findDesign(backgroundData);
            }
            else if (type.equals("camera")) {
                background = CameraBackground.fromJson(backgroundData);
            }
        }
        enhancements = new EnhancementSelection(data.getBag("enhancements"));
        customRequest = new Request(data.getBag("customRequest"));
        // The target is found by the id that serialize writes only when a target is set.
        businessTarget = BeltatraApp.get().mIndustries.findTarget(data.getString("businessTargetId"));
    }

    public Request getCustomRequest() {return customRequest;}

    public void setCustomRequest(Request customRequest) {this.customRequest = customRequest;}

    public void setBackground(BackgroundItem background) {this.background = background;}
    public void setBusinessTarget(Target businessTarget) {this.businessTarget = businessTarget;}
    public void setEnhancements(EnhancementSelection enhancements) {this.enhancements = enhancements;}
    public void setForeground(MaskedPhoto foreground) {this.foreground = foreground;}

    public BackgroundItem getBackground() {return background;}

    public EnhancementSelection getEnhancements() {return enhancements;}

    public MaskedPhoto getForeground() {return foreground;}

    /**
     * Falls back to a string resource when no background is chosen.
     */
    public String getName() {
        if (background != null ) {
            return background.getName();
        } else {
            return StringUtil.getResourceString(R.string.project_default_name);
        }
    }

    public Target getBusinessTarget() {return businessTarget;}

    /**
     * ProjectStore adds its own keys to the returned bag before writing it to disk.
     */
    public PropertyBag serialize() throws IOException{
        PropertyBag data = new PropertyBag();
        data.putObject("foreground", foreground.toConfig());
        // A null background is written as a null entry rather than being skipped.
        data.putObject("background", background != null ? background.toJson() : null);
        data.putObject("customRequest", customRequest);
        data.putObject("enhancements", enhancements);
        // Only the id is stored, so restoring the target depends on the industry list still
        // holding that id.
        if (businessTarget != null) {data.putString("businessTargetId", businessTarget.id);}
        return data;
    }
}
