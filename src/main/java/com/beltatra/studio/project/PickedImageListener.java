/*
 * Carries the preselected background and target through photo picking, then starts masking with a
 * LoadedProjectListener that reads both fields back when masking succeeds.
 */
package com.beltatra.studio.project;

import android.net.Uri;

import com.beltatra.industry.Target;
import com.beltatra.presto.image.Photo;
import com.beltatra.studio.project.design.BackgroundItem;
import com.beltatra.studio.project.photo.ForegroundMasker;
import com.beltatra.studio.project.photo.PhotoPicker;

class PickedImageListener implements PhotoPicker.PhotoCallback {
    final BackgroundItem background;
    final Target target;

    PickedImageListener(ProjectOpener o, BackgroundItem backgroundItem, Target target) {
        background = backgroundItem;
        this.target = target;
    }

    @Override
    public void onPhotoReady(Photo photo, Uri uri) {
        ForegroundMasker masker = new ForegroundMasker(photo, new LoadedProjectListener(this, uri, photo));
        masker.start(false);
    }
}
