/*
 * Drives the revision flow against the test server. From a completed order, a request with a
 * comment and an attached photo is saved to an invoice and placed, and the server's order record
 * is then read back. photo, attach and request chain in that order once the request window is
 * open. revision() is valid only after a revision was placed. The tests cover the free revision, a
 * paid one, and a photo that is gone by the time the revision is placed.
 */
package com.beltatra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import com.beltatra.studio.biz.R;

import com.braintreepayments.api.dropin.DropInActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** J33: a free revision from a low rating or the options, with a reference photo; priced once none remain. */
public class RevisionTest extends OrderTestBase
{
    /**
     * Set by each test right after placeOrder; revision() and the assertions read the order under
     * this id.
     */
    private String orderId;

    /** A red photo on the device. */
    private File photo() throws Exception
    {
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(activity.getCacheDir(), "reference.jpg");
        // The stream is closed by try-with-resources before the file is returned, so the bytes
        // later compared with the server's copy are complete; every call writes the same cache
        // file, so a second call overwrites the first photo.
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The request window's attach button, then the photo library, where the user picks this photo. */
    private void attach(File photo)
    {
        // Granted before the tap, so the permission is already in place when the attach button is
        // handled; pickFromLibrary then answers with the file's Uri.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.addRequestAttachBtnId);
        pickFromLibrary(Uri.fromFile(photo));
    }

    /** In the request window: the request and a photo, saved; on to the revision's invoice. */
    private void request(File photo)
    {
        waitUntil("the request window", () -> showing("CustomRequestWindow"));
        type(R.id.addRequestEditTextId, "Please make the background whiter");
        attach(photo);
        click(R.id.saveBtnId);
        waitUntil("the revision's invoice", () -> showing("InvoiceWindow"));
        // Because this total is checked here, request only fits a flow where a free re-edit
        // remains; the paid flow in the second test types its request itself.
        assertEquals("free while re-edits remain", "$0.00", text(R.id.orderTotalId));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> revision()
    {
        // Casts the order's revisions list and takes entry 0; with no revisions yet, get(0) on
        // null throws a NullPointerException.
        return ((List<Map<String, Object>>) order(orderId).get("revisions")).get(0);
    }

    @Test
    public void aLowRatingLeadsToAFreeRevisionWithItsReferencePhotoThenTheNextIsPriced() throws Exception
    {
        signedUp();
        orderId = placeOrder("");
        designer(orderId, "complete", null);
        openCompletedOrder();
        option("Rate this edit");
        click(R.id.rating2Btn);
        click(R.id.submitBtnId);
        // Two dialogs follow the low rating: the offer of a revision, then the note that a free
        // one is included; each is confirmed with Yes.
        waitUntil("the offer", () -> alertText() != null);
        assertEquals("We are sorry you are not happy with this edit. Would you like to ask your editor for a revision?", alertText());
        tapButton("Yes");
        assertEquals("Your order includes a free revision. Would you like to ask your editor for changes?", alertText());
        tapButton("Yes");
        File photo = photo();
        request(photo);
        click(R.id.placeOrderBtnId);
        waitUntil("the paid window", () -> showing("InvoicePaidWindow") && !showing("LoadingWindow"));
        assertEquals(0, order(orderId).get("remainingReedit"));
        assertEquals("Please make the background whiter", ((List<Map<String, Object>>) revision().get("reeditList")).get(0).get("comment"));
        @SuppressWarnings("unchecked")
        Object reference = ((Map<String, Object>) order(orderId).get("attachments")).get("2");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.store.photos.get(reference));

        click(R.id.myOrdersBtnId);
        waitUntil("the order list", () -> showing("OrderListWindow") && !showing("LoadingWindow"));
        assertEquals("Revision in progress", status(0));

        // Completing the revision again, going back twice and reopening the list reloads the
        // order, so the next request sees no free re-edit left.
        designer(orderId, "complete", null);
        back();
        back();
        openOrderList();
        tap(row(R.id.ordersListId, 0));
        waitUntil("the order detail", () -> showing("OrderDetailWindow") && !showing("LoadingWindow"));
        option("Ask for a revision");
        assertEquals("Revision for $4.99", ((TextView) view(R.id.alertTitleId)).getText().toString());
        assertEquals("You have used your free revisions for this order. Would you like to buy another revision?", alertText());
    }

    @Test
    public void withNoneLeftARevisionIsPricedAndPaidThroughTheBillingStandIn() throws Exception
    {
        signedUp();
        // The order is placed with a remainingReedit of 0, so the revision is priced from the
        // start.
        orderId = placeOrder(",\"remainingReedit\":0");
        designer(orderId, "complete", null);
        openCompletedOrder();
        option("Ask for a revision");
        tapButton("Yes");
        waitUntil("the request window", () -> showing("CustomRequestWindow"));
        type(R.id.addRequestEditTextId, "Please add a soft shadow");
        click(R.id.saveBtnId);
        waitUntil("the revision's invoice", () -> showing("InvoiceWindow") && !showing("LoadingWindow"));
        assertEquals("$5.49", text(R.id.orderTotalId));

        click(R.id.placeOrderBtnId);
        waitUntil("the drop-in", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // No nonce is set yet, so the drop-in finishes cancelled and the server must hold no
        // revisions.
        answerStarted(DropInActivity.class);
        waitUntil("the payment to end", () -> !showing("LoadingWindow"));
        assertEquals("a cancelled payment sends no revision", null, order(orderId).get("revisions"));

        // The drop-in pays with this nonce once and clears it; the server's payment under the same
        // nonce must carry the invoice total, checked within 0.001 since it is a double.
        DropInActivity.setNextNonce("nonce-revision");
        click(R.id.placeOrderBtnId);
        waitUntil("the drop-in", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        answerStarted(DropInActivity.class);
        waitUntil("the paid window", () -> showing("InvoicePaidWindow") && !showing("LoadingWindow"));
        assertEquals("Please add a soft shadow", ((List<Map<String, Object>>) revision().get("reeditList")).get(0).get("comment"));
        assertEquals(5.49, (Double) server.store.payments.get("nonce-revision").get("amount"), 0.001);
    }

    @Test
    public void aReferencePhotoThatCantBeReadIsReportedAfterTheRevision() throws Exception
    {
        signedUp();
        orderId = placeOrder("");
        designer(orderId, "complete", null);
        openCompletedOrder();
        option("Ask for a revision");
        tapButton("Yes");
        File photo = photo();
        request(photo);
        // The file is deleted after it was attached and before placing, so the upload at placing
        // finds nothing to read.
        assertTrue(photo.delete());
        click(R.id.placeOrderBtnId);
        waitUntil("the report", () -> alertText() != null);
        assertEquals("Some reference photos could not be uploaded. Please send them again from the order.", alertText());
        assertFalse(showing("InvoicePaidWindow"));
        // The revision is still recorded while no attachment is stored, and the paid window does
        // not appear.
        assertEquals("the revision itself is kept", 5, order(orderId).get("status"));
        assertEquals(null, order(orderId).get("attachments"));
    }
}
