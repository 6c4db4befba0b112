/*
 * Tests an order's detail window and what follows from it, each time for a signed-up user whose
 * orders the back office places and moves as the designer. The edited and the original photo are
 * told apart by the brightness of one pixel, and a tap on the photo hides or shows the controls.
 * Other tests cover the ready prompt, which opens a newly completed order once, and reading the
 * designer's note, which the server records. Also covered are a download to the pictures directory
 * followed by a rating with at most one store prompt, a denied storage permission, answering a
 * question in its own window, and a warning that offers a revision.
 */
package com.beltatra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.beltatra.presto.view.UIImageView;
import com.beltatra.studio.biz.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** J25 to J28: an order's detail, the ready prompt, the download, the rating, the designer's messages. */
public class OrderDetailTest extends OrderTestBase
{
    /** The brightness of the photo on screen, in the middle of its upper half; 0 while it loads. */
    private int brightness()
    {
        UIImageView photo = view(R.id.photoViewId);
        // Returns 0 while the placeholder shows, so a wait for a value above 0 also waits for the
        // image to load.
        if (photo.getDrawable() == UIImageView.getPlaceholder())
            return 0;
        Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // Samples one pixel at half the width and a quarter of the height; on a 300 by 300 bitmap,
        // that is (150, 75).
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 4);
        // The sum of the three channels runs from 0 for black to 765 for white.
        return Color.red(pixel) + Color.green(pixel) + Color.blue(pixel);
    }

    /** A single tap on the photo (apart from the last by more than a double tap's time). */
    private void tapPhoto()
    {
        // 400 ms is longer than Android's default double-tap timeout of 300 ms, so this tap is not
        // paired with the one before it.
        idle(400);
        View photo = view(R.id.photoViewId);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a single tap.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // Gives the delayed single-tap handling time to run before the test checks the controls.
        idle(100);
    }

    @Test
    public void aCompletedOrderShowsTheEditTogglesToTheOriginalAndBackAndATapHidesItsControls() throws Exception
    {
        signedUp();
        designer(placeOrder(""), "complete", null);
        openCompletedOrder();
        // Records the edit's brightness, so later waits can tell which image is showing.
        int edit = brightness();
        assertTrue(view(R.id.viewRetouchedId).isShown());
        assertFalse("no message, no badge", view(R.id.messageBadgeId).isShown());

        click(R.id.togglePreviewId);
        // The original has loaded once a real image with a different brightness shows.
        waitUntil("the original", () -> brightness() > 0 && brightness() != edit);
        assertTrue("the designer's edit is brighter than the original", brightness() < edit);
        assertTrue(view(R.id.viewOriginalId).isShown());
        click(R.id.togglePreviewId);
        waitUntil("the edit again", () -> brightness() == edit);
        assertTrue(view(R.id.viewRetouchedId).isShown());

        // The first tap hides the foreground controls, and the second brings them back.
        tapPhoto();
        assertFalse(view(R.id.detailForegroundId).isShown());
        tapPhoto();
        assertTrue(view(R.id.detailForegroundId).isShown());
    }

    @Test
    public void theReadyPromptOpensANewlyCompletedOrderOnceAndItsNoteIsReadThere() throws Exception
    {
        signedUp();
        String id = placeOrder("");
        // The designer completes the order with a note. After the restart, the app shows the ready
        // prompt for it.
        designer(id, "complete", "Your product now stands on white");
        restart();
        waitUntil("the ready prompt", () -> alertText() != null);
        tapButton("View photo");
        waitUntil("the order detail", () -> showing("OrderDetailWindow") && !showing("LoadingWindow"));
        assertTrue(view(R.id.messageBadgeId).isShown());
        click(R.id.messageBtnId);
        assertEquals("Your product now stands on white", alertText());
        assertFalse(view(R.id.messageBadgeId).isShown());
        // The server sets messageStatus to 1 once the app marks the note read.
        // Integer.valueOf(1).equals returns false while the field is still absent.
        waitUntil("the message marked read", () -> Integer.valueOf(1).equals(order(id).get("messageStatus")));
        tapButton("OK");

        restart();
        waitUntil("the home window", () -> showing("HomeWindow") && !showing("SplashWindow"));
        // After a second restart the prompt does not come again.
        assertNull("the prompt comes once", alertText());
        back();
        assertNull("no message waits", menuBadge("My Orders"));
    }

    @Test
    public void aDownloadIsSavedAndRatedAndTheStoreIsAskedForARatingOnce() throws Exception
    {
        signedUp();
        String id = placeOrder("");
        designer(id, "complete", null);
        openCompletedOrder();
        click(R.id.downloadBtnId);
        waitUntil("the rating window", () -> showing("FeedbackWindow"));
        assertEquals("Your photo has been saved to your gallery.", text(R.id.ratingMessageId));
        // The shadow records the paths that were handed to the media scanner, and the first of
        // them is the saved download.
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
        // The saved file must hold exactly the bytes the server keeps for the order's latest
        // photo.
        assertArrayEquals("the full photo", server.store.photos.get(latestPhoto(id)), Files.readAllBytes(saved.toPath()));

        click(R.id.submitBtnId);
        // Sending without a star is refused, with one message when there is no comment and another
        // when there is one.
        assertEquals("Please tap a star to rate this edit.", alertText());
        tapButton("OK");
        type(R.id.ratingCommentTextId, "Crisp");
        click(R.id.submitBtnId);
        assertEquals("Please tap a star to rate this edit before sending your comment.", alertText());
        tapButton("OK");
        click(R.id.rating5Btn);
        click(R.id.submitBtnId);
        waitUntil("the store prompt", () -> alertText() != null);
        @SuppressWarnings("unchecked")
        Map<String, Object> rating = ((List<Map<String, Object>>) order(id).get("ratings")).get(0);
        assertEquals(5, rating.get("score"));
        assertEquals("Crisp", rating.get("feedback"));
        assertEquals(String.valueOf(latestPhoto(id)), rating.get("photoId"));
        assertEquals("Glad you like it! Would you rate Beltatra Studio in the store?", alertText());
        tapButton("Yes");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertFalse(showing("FeedbackWindow"));

        // Rates the same photo again from the options menu. Going back with a star chosen but not
        // sent asks for confirmation first, and Cancel stays in the window.
        option("Rate this edit");
        click(R.id.rating4Btn);
        back();
        assertEquals("Close without sending your feedback?", alertText());
        tapButton("Cancel");
        click(R.id.submitBtnId);
        waitUntil("the answer", () -> alertText() != null);
        // A second rating of the same version gets only a thank-you, with no store prompt.
        assertEquals("rated this version: no second store prompt", "Thank you for your feedback!", alertText());
    }

    @Test
    public void aDownloadWhoseSavingIsDeniedSaysThePhotoWasNotSaved() throws Exception
    {
        signedUp();
        // Both storage permissions are denied, so the download has to ask for them first.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        designer(placeOrder(""), "complete", null);
        openCompletedOrder();
        click(R.id.downloadBtnId);
        waitUntil("the permission request", () -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Answers the request with -1, Android's PERMISSION_DENIED, for both permissions.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1, -1});
        assertEquals("The photo could not be saved. Please try again.", alertText());
    }

    @Test
    public void aQuestionIsAnsweredInItsOwnWindowAndTheListReloads() throws Exception
    {
        signedUp();
        String id = placeOrder("");
        designer(id, "question", "Which side is the front?");
        openOrderList();
        tap(row(R.id.ordersListId, 0));
        waitUntil("the message window", () -> showing("MessageWindow") && !showing("LoadingWindow"));
        assertEquals("Your editor says: Which side is the front?", text(R.id.designerMessageId));
        // Submit stays disabled while the answer is empty, and also when it holds only spaces.
        assertFalse(view(R.id.submitOrderMessageId).isEnabled());
        type(R.id.responseTextId, "   ");
        assertFalse("blank is no answer", view(R.id.submitOrderMessageId).isEnabled());
        type(R.id.responseTextId, "The side with the label");
        click(R.id.submitOrderMessageId);
        // Once the answer is sent, the window closes, the list reloads, and the first row reads In
        // progress.
        waitUntil("the reloaded list", () -> !showing("MessageWindow") && status(0).equals("In progress"));
        assertEquals("The side with the label", order(id).get("answer"));
    }

    @Test
    public void aWarningOpensAsAnAlertThatOffersARevision() throws Exception
    {
        signedUp();
        String id = placeOrder("");
        designer(id, "complete", null);
        // The warning comes after the order was completed, so the order opens through the ready
        // prompt.
        designer(id, "warn", "The logo was cut off");
        openCompletedOrder();
        click(R.id.messageBtnId);
        assertEquals("The logo was cut off", alertText());
        waitUntil("the message marked read", () -> Integer.valueOf(1).equals(order(id).get("messageStatus")));
        tapButton("Revise order");
        assertEquals("Your order includes a free revision. Would you like to ask your editor for changes?", alertText());
    }
}
