/*
 * Receives the result of foreground masking for a picked photo and opens the project editor on it.
 * PickedImageListener creates it with the photo and its Uri, and ForegroundMasker then calls
 * onSuccess or onError. onSuccess bundles the masked photo with the picker's preselected
 * background and target into a ProjectData. It then presents a ProjectWindow with the found
 * lookbooks and backgrounds.
 */
package com.beltatra.studio.project;

import android.net.Uri;

import com.beltatra.request.Request;
import com.beltatra.presto.image.Photo;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.project.design.BackgroundItem;
import com.beltatra.studio.project.design.Lookbook;
import com.beltatra.studio.project.enhancement.EnhancementSelection;
import com.beltatra.studio.project.photo.ForegroundMasker;
import com.beltatra.studio.project.photo.MaskedPhoto;

class LoadedProjectListener implements ForegroundMasker.MaskingCallback {
    final PickedImageListener picked;
    final Uri uri;
    final Photo photo;

    LoadedProjectListener(PickedImageListener l, Uri uri, Photo photo) {
        this.picked = l;
        this.photo = photo;
        this.uri = uri;
    }

    @Override
    public void onSuccess(Photo mask, float scale, ObjectList<Lookbook> lookbooks, ObjectList<BackgroundItem> backgrounds, int categoryId) {
        MaskedPhoto foreground = new MaskedPhoto(uri, photo, mask, scale);
        EnhancementSelection enhancements = new EnhancementSelection();

        BackgroundItem selected = picked.background;
        // When a background was preselected, the list starts with its parent's backgrounds in
        // their order and appends each found one not already there, as judged by contains;
        // siblings [A, B] and found [B, C] give [A, B, C].
        if (selected != null) {
            // merge the found backgrounds into the selected item's siblings
            ObjectList merged = new ObjectList<>(selected.getParent().getBackgrounds());
            for (BackgroundItem i : backgrounds) {
                if (!merged.contains(i)) {
                    merged.add(i);
                }
            }
            backgrounds = merged;
        }

        ProjectData projectData = new ProjectData(foreground, picked.background, enhancements, new Request(), picked.target);

        ProjectWindow projectWindow = new ProjectWindow(projectData, lookbooks, backgrounds, categoryId, selected == null);
        WindowManager.get().removeUntilRoot(null);
        WindowManager.get().presentWindow(projectWindow);
    }

    @Override
    public void onError(String errorMessage) {
        AlertWindow.showMessage(errorMessage);
    }
}
