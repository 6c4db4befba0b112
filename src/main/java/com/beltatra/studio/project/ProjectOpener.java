/*
 * Starts a new project from a background item. In the business app it first presents an industry
 * chooser as a form. Otherwise, and through openWithTarget, it goes straight to photo picking,
 * with the item and target carried in a PickedImageListener.
 */
package com.beltatra.studio.project;

import com.beltatra.BeltatraApp;
import com.beltatra.industry.IndustryChooserWindow;
import com.beltatra.industry.Target;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.project.design.BackgroundItem;
import com.beltatra.studio.project.photo.PhotoPicker;

public class ProjectOpener {

    public void open(BackgroundItem item) {
        if (BeltatraApp.get().isBusinessApp()){
            WindowManager.get().presentWindowAsForm(new IndustryChooserWindow(item), false);
        } else {
            openWithTarget(item, null);
        }
    }

    /**
     * target may be null and is passed through to the project.
     */
    public void openWithTarget(BackgroundItem item, Target target) {
        new PhotoPicker().pickPhoto(new PickedImageListener(this, item, target));
    }
}
