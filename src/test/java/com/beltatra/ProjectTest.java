/*
 * Drives the app end to end through starting a project from a photo. It covers the photo path
 * through industry, platform and tips to the design chooser, the camera path, refused permissions
 * and unsuitable photos, segment failures, a design chosen on home, the size button, and a project
 * saved and reopened after a restart. The tests build on ProjectTestBase's photos and picking.
 * This file's own helpers wait for the chooser's cutout, go back home for the saved project's
 * preview, and count open descriptors of a photo. Each step waits for the window it expects before
 * acting, so taps never land on a window still opening.
 */
package com.beltatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beltatra.presto.view.UIListView;
import com.beltatra.studio.biz.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/** J15 a new project from a photo, J19 its size, J20 save and continue. */
public class ProjectTest extends ProjectTestBase
{
    /** The cutout on the design chooser's page, once it has loaded. */
    private Drawable cutout()
    {
        // loaded gives null while the page still shows the placeholder, so the wait ends only when
        // a page is on screen and its real cutout is set; the second call then reads that same
        // image.
        waitUntil("the cutout", () -> currentPage() != null && loaded(currentPage(), R.id.foregroundImageId) != null);
        return loaded(currentPage(), R.id.foregroundImageId);
    }

    /** Back from the project to home, which then shows the saved project; gives its preview. */
    private Drawable leaveProject()
    {
        back();
        // Home must be the top window and the continue button present before the project cell's
        // preview is read.
        waitUntil("the project cell", () -> top() == window("HomeWindow") && view(R.id.continueBtnId) != null);
        return ((ImageView) view(R.id.projectImageId)).getDrawable();
    }

    /** The app's open files of that photo, from the process's descriptor table. */
    private static long openFiles(Uri photo) throws Exception
    {
        // The descriptor links hold resolved paths, so the photo's path is made canonical first;
        // otherwise a cache directory reached through a symbolic link would never match.
        String path = new File(photo.getPath()).getCanonicalPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd")))
        {
            // Each entry of /proc/self/fd is a symbolic link to what that descriptor has open; a
            // link that can't be read gives null, and path.equals(null) is false, so it is never
            // counted.
            return fds.filter(fd -> path.equals(link(fd))).count();
        }
    }

    private static String link(Path fd)
    {
        try
        {
            return Files.readSymbolicLink(fd).toString();
        }
        catch (Exception e)
        {
            // Descriptors can close between listing and reading, and some don't link to a file;
            // null keeps them out of the count.
            return null;
        }
    }

    private void saveDesign()
    {
        click(R.id.chooserSaveBtnId);
        // Saving the chosen design returns to the project, which must be the top window before the
        // caller reads its views.
        waitUntil("the project", () -> top() == window("ProjectWindow"));
    }

    @Test
    public void aPhotoPickedAfterIndustryPlatformAndTipsOpensItsCutoutOnTheRecommendedDesignsAndMainTarget() throws Exception
    {
        startToHome();
        tap(view(R.id.startWithPhotoId));
        waitUntil("the industry chooser", () -> showing("IndustryChooserWindow"));
        tapListCell((UIListView) view(R.id.industryChooserListId), 1);
        waitUntil("the platforms", () -> showing("PlatformChooserWindow"));
        tap(((LinearLayout) view(R.id.platformsContainerId)).getChildAt(0));
        waitUntil("the tips", () -> showing("PlatformTipsWindow"));
        assertEquals("Tips for photos that stand out in the feed", text(R.id.platformPromptId));
        click(R.id.choosePhotoBtnId);

        // The request must name exactly the three photo permissions in that order, since list
        // equality compares position by position.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(PHOTO_PERMISSIONS), Arrays.asList(asked.requestedPermissions));
        shadowOf(activity.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        // A fresh int[3] holds three zeros, and zero is PERMISSION_GRANTED, so every permission is
        // reported granted.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]);
        Uri photo = photo(800, 600, Color.BLUE);
        pickFromLibrary(photo);
        // Counted right after the pick: any descriptor still linked to the photo's file fails
        // this.
        assertEquals("the picked photo's file is closed again", 0, openFiles(photo));

        // The chooser opens behind a loading window; acting before that closes would reach the
        // wrong window.
        waitUntil("the design chooser", () -> showing("DesignChooserWindow") && !showing("LoadingWindow"));
        tapButton("Got it");
        assertEquals("the design for a blue product first", "Deep Blue", text(R.id.imageNameId));
        // the photo is loaded at 750 px: the product, its middle half, is cut out of the white around it
        Drawable cutout = cutout();
        // An 800 x 600 photo at 750 px wide is scaled by 0.9375 to 750 x 562.5; its middle half is
        // 375 x 281.25, and the 8 px slack allows for the cut's edges.
        assertEquals(375, cutout.getIntrinsicWidth(), 8);
        assertEquals(281, cutout.getIntrinsicHeight(), 8);

        saveDesign();
        // the design's layer lies in the crop frame, which is centred in the project view
        ViewGroup projectView = view(R.id.projectViewId);
        // The project view needs its three children and a laid-out layer (height above zero)
        // before positions mean anything; child 1 is the layer.
        waitUntil("the layer", () -> projectView.getChildCount() == 3 && projectView.getChildAt(1).getHeight() > 0);
        View layer = projectView.getChildAt(1);
        // The layer's centre must lie within 2 px of the view's centre: in a 1000 px tall view, a
        // 500 px layer must start near y 250.
        assertEquals(projectView.getHeight() / 2f, layer.getY() + layer.getHeight() / 2f, 2);
        Drawable preview = leaveProject();
        // Equal width and height in home's preview shows the square target was used.
        assertEquals("Instagram's main target is a square post", preview.getIntrinsicWidth(), preview.getIntrinsicHeight());
    }

    @Test
    public void aPhotoTakenWithTheCameraOpensAProjectThoughTheDeviceTurnsMeanwhile() throws Exception
    {
        startToHome();
        // Granted up front, so no permission request comes between the tap and the photo source.
        shadowOf(activity.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        tap(view(R.id.startWithPhotoId));
        waitUntil("the industry chooser", () -> showing("IndustryChooserWindow"));
        click(R.id.skipIndustriesBtnId);
        // takeWithCamera recreates the chooser activity while the camera is in front, so the
        // result reaches a new instance.
        takeWithCamera(photo(900, 700, Color.BLUE));
        waitUntil("the design chooser", () -> showing("DesignChooserWindow") && !showing("LoadingWindow"));
        tapButton("Got it");
        // 900 x 700 at 750 px wide scales by 750/900 to 750 x 583.3; the middle half is 375 wide,
        // the same as for the 800 x 600 photo.
        assertEquals(375, cutout().getIntrinsicWidth(), 8);
    }

    @Test
    public void aDeniedPermissionOpensNoPickerAndPanoramicOrSmallPhotosAreRefused() throws Exception
    {
        startToHome();
        tap(view(R.id.startWithPhotoId));
        waitUntil("the industry chooser", () -> showing("IndustryChooserWindow"));
        click(R.id.skipIndustriesBtnId);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // the permission dialog dismissed: the system's answer carries no results
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_CANCELED, null);
        // After half a second of idling, no choice popup may have opened for the dismissed
        // request.
        idle(500);
        assertFalse(showing("ChoicePopup"));
        click(R.id.skipIndustriesBtnId);
        asked = shadowOf(activity).getLastRequestedPermission();
        // Each -1 is PERMISSION_DENIED, so all three permissions are refused and again no popup
        // may open.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1, -1, -1});
        idle(500);
        assertFalse(showing("ChoicePopup"));

        shadowOf(activity.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        // Two panoramic shapes, one per orientation, then one too small: 2000 x 700 and 700 x 2000
        // must give the panoramic refusal, 450 x 300 the size one.
        for (int[] size : new int[][] {{2000, 700}, {700, 2000}, {450, 300}})
        {
            click(R.id.skipIndustriesBtnId);
            pickFromLibrary(photo(size[0], size[1], Color.BLUE));
            waitUntil("the refusal", () -> alertText() != null);
            // Only the 450 px photo is checked for the too-small text; both others must give the
            // panoramic text.
            assertEquals(size[0] == 450 ? "This photo is too small. Please choose a photo of at least 500 pixels."
                    : "Panoramic photos are not supported. Please choose another photo.", alertText());
            tapButton("OK");
            // Waiting for the alert to close keeps the next round from reading this round's text.
            waitUntil("the alert to close", () -> alertText() == null);
        }
        // None of the refused photos may have opened a project.
        assertFalse(showing("ProjectWindow"));
    }

    @Test
    public void aFailedMaskShowsAnErrorAndNoMaskKeepsTheWholePhoto() throws Exception
    {
        // The server's config sets segmentStatus to 503 before the app starts; the pick must then
        // end in an error alert and no project.
        post("admin/config", "{\"segmentStatus\":503}");
        startToHome();
        startProject(photo(800, 600, Color.BLUE));
        waitUntil("the error", () -> alertText() != null);
        assertTrue(alertText(), alertText().startsWith("Sorry, the request could not be completed."));
        tapButton("OK");
        assertFalse(showing("ProjectWindow"));

        // With 404 instead, the app goes on without a mask and the design chooser still opens.
        post("admin/config", "{\"segmentStatus\":404}");
        click(R.id.skipIndustriesBtnId);
        pickFromLibrary(photo(800, 600, Color.BLUE));
        waitUntil("the design chooser", () -> showing("DesignChooserWindow") && !showing("LoadingWindow"));
        tapButton("Got it");
        // The cutout is the whole photo at 750 px, not its 375 px middle half, and the page shows
        // it at half scale, within 0.001.
        assertEquals("the whole photo", 750, cutout().getIntrinsicWidth());
        assertEquals(0.5f, currentPage().findViewById(R.id.foregroundImageId).getScaleX(), 0.001f);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aDesignChosenOnHomeOpensItsProjectOnItAndItsLookbookKeepsItsOwnDesigns() throws Exception
    {
        startToHome();
        shadowOf(activity.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        UIListView gallery = view(R.id.galleryListId);
        // Feed entries and designs are counted three to a row, so the headers are the item count
        // less that row count. For example, 12 items with 30 feed entries and designs give 12 - 10
        // = 2 headers, and position 2 is the first such row; integer division drops a partial row.
        int headers = gallery.getAdapter().getItemCount() - (server.store.list("feed").size() + server.store.designs().size()) / 3;
        gallery.scrollToPosition(headers);
        // The idle lets the scroll lay out the row before its view is looked up.
        idle(100);
        // The row's first thumbnail is kept and tapped again after the project is left.
        View thumbnail = gallery.getLayoutManager().findViewByPosition(headers).findViewById(R.id.orderThumbnail1Id);
        tap(thumbnail);
        waitUntil("the design preview", () -> showing("DesignPreviewWindow"));
        String design = text(R.id.designNameId);
        click(R.id.chooseBtnId);
        waitUntil("the industry chooser", () -> showing("IndustryChooserWindow"));
        click(R.id.skipIndustriesBtnId);
        pickFromLibrary(photo(800, 600, Color.BLUE));
        // With a design already chosen, the pick must lead to the project rather than the chooser.
        waitUntil("the project", () -> showing("ProjectWindow") && !showing("LoadingWindow"));
        tapButton("Got it");
        assertFalse("no chooser: the design is chosen", showing("DesignChooserWindow"));
        // The background badge shows for the design chosen on home, and the chooser must open on
        // that same design.
        assertTrue(badge(R.id.backgroundBadgeId));
        click(R.id.backgroundBtnId);
        waitUntil("the design chooser", () -> showing("DesignChooserWindow"));
        assertEquals(design, text(R.id.imageNameId));
        click(R.id.chooserCancelBtnId);
        // Going back to home brings the gallery and its thumbnail back for the second half.
        leaveProject();

        tap(thumbnail);
        waitUntil("the design preview", () -> showing("DesignPreviewWindow"));
        // Tapping the description opens the lookbook grid for that design.
        click(R.id.descriptionId);
        waitUntil("its lookbook", () -> showing("LookbookGridWindow"));
        for (Map<String, Object> lookbook : server.store.list("lookbooks"))
        {
            List<Map<String, Object>> designs = (List<Map<String, Object>>) lookbook.get("lookbookDesigns");
            // The hashtag is compared to the design name without spaces, e.g. Deep Blue as
            // DeepBlue; every lookbook listing the design must have as many designs as the grid
            // shows.
            if (designs.stream().anyMatch(d -> d.get("hashtag").equals(design.replace(" ", ""))))
                assertEquals(designs.size(), ((GridView) view(R.id.bookGridId)).getAdapter().getCount());
        }
    }

    @Test
    public void theSizeButtonOffersThePlatformTargetsAndThePreviewTakesTheChosenAspect() throws Exception
    {
        newProject();
        saveDesign();
        click(R.id.changeRatioBtnId);
        waitUntil("the sizes", () -> showing("ChoicePopup"));
        // The size button lists the platform's targets; the 1920 x 1080 banner is picked.
        tapButton("Banner 1920 x 1080");
        waitUntil("the new preview", () -> !showing("ChoicePopup") && !showing("LoadingWindow"));
        Drawable preview = leaveProject();
        // 1920 / 1080 is 1.778, so the preview's width over height must be within 0.02 of 16/9.
        assertEquals(16 / 9f, preview.getIntrinsicWidth() / (float) preview.getIntrinsicHeight(), 0.02f);
    }

    @Test
    public void leavingTheProjectSavesItAndContinueReopensItWithItsChoicesAfterARestart() throws Exception
    {
        newProject();
        saveDesign();
        click(R.id.enhanceBtnId);
        waitUntil("the enhancements", () -> showing("EnhancementWindow"));
        UIListView enhancements = view(R.id.enhancementListId);
        // Row 3's toggle is switched on and saved, so its state must come back after the restart.
        tap(enhancements.getLayoutManager().findViewByPosition(3).findViewById(R.id.enhanceToggleId));
        click(R.id.saveBtnId);
        click(R.id.requestBtnId);
        waitUntil("the request", () -> showing("CustomRequestWindow"));
        type(R.id.addRequestEditTextId, "Remove the label");
        click(R.id.saveBtnId);
        waitUntil("the project", () -> top() == window("ProjectWindow") && !showing("LoadingWindow"));
        leaveProject();
        // Leaving the project must have written project.json under the cache directory.
        assertTrue(new File(activity.getCacheDir(), "project/project.json").exists());

        // After the restart, home must offer the continue button for the kept project.
        restart();
        waitUntil("the project cell", () -> showing("HomeWindow") && view(R.id.continueBtnId) != null);
        click(R.id.continueBtnId);
        waitUntil("the project", () -> top() == window("ProjectWindow") && !showing("LoadingWindow"));
        // All three tools keep their badges after the restart: background, enhancement and
        // request.
        assertTrue(badge(R.id.backgroundBadgeId) && badge(R.id.enhanceBadgeId) && badge(R.id.requestBadgeId));
        click(R.id.requestBtnId);
        waitUntil("the request", () -> showing("CustomRequestWindow"));
        assertEquals("Remove the label", text(R.id.addRequestEditTextId));
        click(R.id.cancelBtnId);
        click(R.id.enhanceBtnId);
        waitUntil("the enhancements", () -> showing("EnhancementWindow"));
        UIListView restored = view(R.id.enhancementListId);
        assertTrue(((Checkable) restored.getLayoutManager().findViewByPosition(3).findViewById(R.id.enhanceToggleId)).isChecked());
        click(R.id.cancelBtnId);
        click(R.id.backgroundBtnId);
        waitUntil("the design chooser", () -> showing("DesignChooserWindow"));
        // The chooser still opens on Deep Blue with the same 375 px cutout.
        assertEquals("Deep Blue", text(R.id.imageNameId));
        assertEquals(375, cutout().getIntrinsicWidth(), 8);
    }

    @Test
    public void aProjectOnAnOwnPhotoIsSavedAgainAfterTheLookbookOfItsPlaceLeftTheCatalogue() throws Exception
    {
        newProject();
        click(R.id.chooserOptionsBtnId);
        waitUntil("the options", () -> showing("ChoicePopup"));
        // The options popup swaps in an own green photo as the background before the design is
        // saved.
        tapButton("Use my own background");
        pickFromLibrary(photo(800, 800, Color.GREEN));
        saveDesign();
        leaveProject();

        // the own photo took the place of the Studio lookbook's first design
        server.store.list("lookbooks").removeIf(lookbook -> lookbook.get("code").equals("studio"));
        // With that lookbook gone from the store, the restarted app reopens the project; leaving
        // it must still leave project.json in place.
        restart();
        waitUntil("the project cell", () -> showing("HomeWindow") && view(R.id.continueBtnId) != null);
        click(R.id.continueBtnId);
        waitUntil("the project", () -> top() == window("ProjectWindow") && !showing("LoadingWindow"));
        leaveProject();
        assertTrue(new File(activity.getCacheDir(), "project/project.json").exists());
    }
}
