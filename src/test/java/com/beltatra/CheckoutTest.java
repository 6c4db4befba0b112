/*
 * Tests the paid and free paths once a project exists: preview downloads into the shared Pictures
 * folder, invoice pricing, promo codes, editor choice and placing orders. Each test first sets
 * server state through admin and API posts (config, user fields, subscriptions). It then builds a
 * project with signIn and project and moves through the windows with helpers that click and wait
 * until loading ends. Assertions compare what the app shows with the stub server's store maps
 * (invoices, orders, payments, photos, users). Payments are answered through DropInActivity's next
 * nonce and Robolectric's record of started activities.
 */
package com.beltatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltatra.presto.view.CarouselView;
import com.beltatra.presto.view.Titlebar;
import com.beltatra.presto.view.UIListView;
import com.beltatra.studio.biz.R;
import com.beltatra.stubserver.Store;
import com.braintreepayments.api.dropin.DropInActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** J21 the free preview download, J22 checkout (invoice, promo code, editors), J23 placing an order. */
public class CheckoutTest extends ProjectTestBase
{
    /** Signs a new user up from home and gives the user's id. */
    private String signIn(String email)
    {
        startToHome();
        signUp(email, "secret12");
        back();
        // The first key of the users map is the new user only while the store holds no other user,
        // so each test signs in once.
        return server.store.users.keySet().iterator().next();
    }

    /** Sets fields of the user on the server, then starts the app again so that it reads them. */
    private void setUser(String userId, String fields) throws Exception
    {
        // The JSON is built by concatenation, so fields must be a ready fragment with its own
        // quotes, for example "credits":3.
        post("admin/user", "{\"userId\":\"" + userId + "\"," + fields + "}");
        restart();
        // The wait also requires the splash to be gone, so the next step does not act on a home
        // window that is still starting.
        waitUntil("the home window", () -> showing("HomeWindow") && !showing("SplashWindow"));
    }

    /**
     * A new project of a blue product from home (its first cell, or the orders carousel's first for a user with
     * orders), on the design the chooser offers first or on its photo.
     */
    private Uri project(boolean design) throws Exception
    {
        Uri photo = photo(800, 600, Color.BLUE);
        // Only a user without orders has the start-with-photo view. Otherwise the first cell of
        // the orders list is used, and the photo permissions are granted here before the picker is
        // reached.
        if (view(R.id.startWithPhotoId) != null)
            startProject(photo);
        else
        {
            shadowOf(activity.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
            tapListCell((UIListView) view(R.id.ordersListViewId), 0);
            waitUntil("the industry chooser", () -> showing("IndustryChooserWindow"));
            click(R.id.skipIndustriesBtnId);
            pickFromLibrary(photo);
        }
        waitUntil("the design chooser", () -> showing("DesignChooserWindow") && !showing("LoadingWindow"));
        // Got it dismisses the chooser's hint. Save then keeps the offered design, while cancel
        // leaves the project on the plain photo.
        tapButton("Got it");
        click(design ? R.id.chooserSaveBtnId : R.id.chooserCancelBtnId);
        waitUntil("the project", () -> top() == window("ProjectWindow"));
        // The URI is returned so a test can compare the photo's bytes with what the server stored.
        return photo;
    }

    private void download()
    {
        click(R.id.downloadBtnId);
        // The wait ends on either outcome: a DownloadWindow, or an alert alone when the download
        // is refused.
        waitUntil("the download", () -> (showing("DownloadWindow") || alertText() != null) && !showing("LoadingWindow"));
    }

    private File[] previews()
    {
        // Only files named Acme-Preview-*.jpg are counted, so other pictures in the folder do not
        // change the totals the tests assert.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .listFiles((dir, name) -> name.startsWith("Acme-Preview-") && name.endsWith(".jpg"));
    }

    private View closeButton()
    {
        return ((Titlebar) window("DownloadWindow").findView(R.id.titlebarId)).getLeftView();
    }

    private String toast()
    {
        // This reads the latest toast, so it must be called after the toast of interest and before
        // any newer one appears.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private void openInvoice(int button)
    {
        click(button);
        waitUntil("the invoice", () -> showing("InvoiceWindow") && !showing("LoadingWindow"));
    }

    /** The invoice the server priced last: its bundle and its lines' codes. */
    @SuppressWarnings("unchecked")
    private String lastInvoice()
    {
        // This takes the last value in the map's iteration order, which is the newest invoice only
        // if the map keeps insertion order.
        Map<String, Object> invoice = new ArrayList<>(server.store.invoices.values()).get(server.store.invoices.size() - 1);
        List<Object> codes = new ArrayList<>();
        for (Map<String, Object> option : (List<Map<String, Object>>) invoice.get("editOptions"))
            codes.add(option.get("code"));
        // Example: bundle BD4 with lines MP1 and BC0 gives "BD4 [MP1, BC0]", the form the bundle
        // test compares against.
        return invoice.get("bundleId") + " " + codes;
    }

    private void promoCode(String code)
    {
        click(R.id.promoCodeBtnId);
        type(R.id.promoCodeEditTextId, code);
        tapButton("Apply");
        waitUntil("the answer", () -> !showing("LoadingWindow"));
    }

    private boolean shown(int id)
    {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** Places the order: a paid one through the billing stand-in, which answers with this nonce (null: cancelled). */
    private void placeOrder(String nonce)
    {
        if (nonce != null)
            DropInActivity.setNextNonce(nonce);
        // Clearing first means the wait below can only be ended by this click's drop-in launch,
        // not by an older picker launch still queued.
        clearStarted();
        click(R.id.placeOrderBtnId);
        // peek leaves the launch queued, so answerStarted can still take it and answer with the
        // nonce set above.
        waitUntil("the drop-in", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        answerStarted(DropInActivity.class);
    }

    /** Forgets the activities the app started before (the photo picker's). */
    private void clearStarted()
    {
        // Each call removes one recorded launch, and the loop ends when none remain.
        while (shadowOf(activity).getNextStartedActivityForResult() != null)
            continue;
    }

    @Test
    public void aPreviewWithTheLogoIsSavedToPicturesAndCountedAndItsWindowGoesOnToCheckout() throws Exception
    {
        signIn("ann@example.com");
        project(true);
        download();
        File[] saved = previews();
        assertEquals(1, saved.length);
        // The saved bytes are decoded to prove an image was written, not just a file with the
        // right name.
        Bitmap preview = BitmapFactory.decodeByteArray(Files.readAllBytes(saved[0].toPath()), 0, (int) saved[0].length());
        assertTrue("the square render with the logo below it", preview.getHeight() > preview.getWidth());

        assertTrue("the first download plays the video", shown(R.id.videoViewId));
        assertFalse(shown(R.id.imageViewId));
        // The close button stays disabled until the 5000 ms idle below has passed.
        assertFalse("closed only after the video's first seconds", closeButton().isEnabled());
        idle(5000);
        assertTrue(closeButton().isEnabled());
        // The regex accepts any month name and four-digit year for the reset date, so the test
        // does not depend on today's date. Two are left after this first download.
        assertTrue(alertText(), alertText().matches("Your preview has been saved to your gallery.\nYou have 2 free previews left until \\w+ 1, \\d{4}\\."));
        tapButton("OK");

        click(R.id.purchaseBtnId);
        waitUntil("the invoice", () -> showing("InvoiceWindow") && !showing("LoadingWindow"));
    }

    @Test
    public void laterDownloadsShowTheCategoryImageAnEmptyBalanceIsRefusedAndAMemberHasNoLimit() throws Exception
    {
        // With two free previews, the first download leaves 1, the second leaves 0, and the third
        // is refused.
        post("admin/config", "{\"freePreviews\":2}");
        String userId = signIn("bob@example.com");
        project(true);
        download();
        idle(5000);
        tapButton("OK");
        tap(closeButton());

        // From the second download on, the video is replaced by the image of the blue product's
        // category.
        download();
        assertFalse(shown(R.id.videoViewId));
        waitUntil("the blue category's image", () -> loaded(window("DownloadWindow").rootView, R.id.imageViewId) != null);
        assertTrue(alertText(), alertText().contains("You have 0 free previews left"));
        tapButton("OK");
        tap(closeButton());

        download();
        // The refusal shows only an alert, opens no window and writes no file, so two previews
        // remain.
        assertTrue(alertText(), alertText().matches("You have used all your free previews. More will be available on \\w+ 1, \\d{4}\\."));
        assertFalse(showing("DownloadWindow"));
        assertEquals(2, previews().length);
        tapButton("OK");

        // Subscribing lifts the limit: the download goes ahead with a toast instead of an alert,
        // and a third file is saved.
        post("api/subscribe", "{\"planId\":\"biz-basic\",\"nonce\":\"nonce-member\",\"userId\":\"" + userId + "\"}");
        download();
        assertTrue(showing("DownloadWindow"));
        assertEquals("Preview saved to your gallery", toast());
        assertEquals(3, previews().length);
    }

    @Test
    public void theInvoiceShowsThePreviewEtaLinesDiscountCreditsFeeAndTotal() throws Exception
    {
        String userId = signIn("cat@example.com");
        // The three credits set here show up below as the -$3.00 credit line.
        setUser(userId, "\"credits\":3");
        project(true);
        openInvoice(R.id.orderBtnId);
        assertTrue(shown(R.id.invoicePreviewId));
        assertEquals("Ready in about 48 hours", text(R.id.placeOrderETAId));
        assertEquals("$5 off your first order", text(R.id.discountMessageId));
        assertFalse("no membership banner on a first order", shown(R.id.membershipBannerId));
        assertEquals("$10.00", text(R.id.itemsSubtotalId));
        assertEquals("-$5.00", text(R.id.discountsSubtotalId));
        assertEquals("-$3.00", text(R.id.creditsSubtotalId));
        assertEquals("$3.00", text(R.id.creditsRemainingId));
        assertEquals("$0.50", text(R.id.feesSubtotalId));
        // Worked total: 10.00 items - 5.00 first-order discount - 3.00 credits + 0.50 fee = 2.50.
        assertEquals("$2.50", text(R.id.orderTotalId));
        assertEquals("By placing this order you agree to our terms of service. A processing fee is included in the total.", text(R.id.finePrintId));
        // The design summary's second child holds the background line, named after the first
        // design.
        TextView line = (TextView) ((ViewGroup) view(R.id.designSummaryContainerId)).getChildAt(1).findViewById(R.id.lineItemId);
        assertEquals("New background: Deep Blue", line.getText().toString());

        assertEquals("Selected Editor: First available", text(R.id.selectedEditorNameId));
        // A non-member gets this alert instead of the editor list, and Cancel keeps the invoice
        // open.
        click(R.id.selectedEditorEditBtnId);
        assertEquals("In order to unlock this feature, you need to enroll in a membership.", alertText());
        tapButton("Cancel");
        click(R.id.invoiceHelpBtnId);
        waitUntil("the help", () -> top() == window("InvoiceHelpWindow"));
        back();
        waitUntil("the invoice", () -> top() == window("InvoiceWindow"));
    }

    @Test
    public void promoCodesAreCheckedInTheAppThenByTheServerAndAValidOneReprices() throws Exception
    {
        // With promoInfo cleared and a user who has orders, the invoice has no discount. The
        // membership banner shows instead, and the total is 10.00 + 0.50 fee.
        post("admin/config", "{\"promoInfo\":null}");
        String userId = signIn("dan@example.com");
        setUser(userId, "\"hasOrders\":true");
        project(true);
        openInvoice(R.id.orderBtnId);
        assertTrue(shown(R.id.membershipBannerId));
        assertFalse(shown(R.id.discountsContainerId));
        assertEquals("$10.50", text(R.id.orderTotalId));
        click(R.id.membership_banner_invoice);
        waitUntil("the plans", () -> showing("MembershipTiersWindow"));
        back();
        waitUntil("the invoice", () -> top() == window("InvoiceWindow"));

        // The invoice count is taken before any code is tried, so the test can prove that a
        // malformed code never reaches the server.
        int invoices = server.store.invoices.size();
        // AB-12 fails the app's own format check. NOPE passes it but is refused by the server, and
        // neither changes the total.
        promoCode("AB-12");
        assertEquals("This promo code is not valid.", alertText());
        assertEquals("not sent", invoices, server.store.invoices.size());
        tapButton("OK");
        promoCode("NOPE");
        assertEquals("The promo code NOPE does not exist or has expired.", alertText());
        tapButton("OK");
        assertEquals("$10.50", text(R.id.orderTotalId));

        // A valid code reprices on the server: 10.50 - 5.00 = 5.50.
        promoCode("halfoff");
        assertEquals("Promo code applied", toast());
        assertEquals("-$5.00", text(R.id.discountsSubtotalId));
        assertEquals("$5.50", text(R.id.orderTotalId));
        assertEquals("Savings on your order: $5.00 with code halfoff", text(R.id.discountMessageId));
        // A second code while one is applied asks to replace it. The wait then watches the total,
        // because the new invoice arrives after the confirmation.
        click(R.id.promoCodeBtnId);
        type(R.id.promoCodeEditTextId, "FREEEDIT");
        tapButton("Apply");
        assertEquals("Promo codes cannot be combined with the current offer. Use this code instead?", alertText());
        tapButton("Yes");
        waitUntil("the new invoice", () -> !showing("LoadingWindow") && text(R.id.orderTotalId).equals("$0.00"));
        assertFalse("no fee when nothing is paid", shown(R.id.feesContainerId));
    }

    @Test
    public void aHundredPercentCouponShowsTheFreeOrderBanner() throws Exception
    {
        // This promotion config is the only change from a plain first order, and it turns the
        // discount message into the free-order text.
        post("admin/config", "{\"promotion\":{\"type\":1,\"couponType\":1,\"value\":100}}");
        signIn("ivy@example.com");
        project(true);
        openInvoice(R.id.orderBtnId);
        assertEquals("Your first order is free!", text(R.id.discountMessageId));
    }

    @Test
    public void theBundleAndLinesFollowTheBackgroundEnhancementsAndRequest() throws Exception
    {
        signIn("eve@example.com");
        // Cancelling the chooser leaves the project with nothing to order, so the order button
        // only alerts.
        project(false);
        click(R.id.orderBtnId);
        assertEquals("Choose a background, an enhancement or a request first.", alertText());
        tapButton("OK");

        // Rounds 0 and 1 toggle the listed enhancement rows, round 2 saves the first design and
        // round 3 adds a request. All rounds work on one project, so each invoice is priced from
        // the state earlier rounds left.
        String[][] steps = {{"3"}, {"3", "0"}, {}, {}};
        String[] expected = {"BD4 [MP1, BC0] $6.50", "BD4 [BC5, BC0] $7.00", "BD9 [BC8] $10.00", "BD4 [BC8, BC10] $10.00"};
        for (int i = 0; i < steps.length; i++)
        {
            if (i < 2)
            {
                click(R.id.enhanceBtnId);
                waitUntil("the enhancements", () -> showing("EnhancementWindow"));
                for (String row : steps[i])
                    tap(((UIListView) view(R.id.enhancementListId)).getLayoutManager()
                            .findViewByPosition(Integer.parseInt(row)).findViewById(R.id.enhanceToggleId));
                click(R.id.saveBtnId);
            }
            else if (i == 2)
            {
                click(R.id.backgroundBtnId);
                waitUntil("the design chooser", () -> showing("DesignChooserWindow"));
                ((CarouselView) view(R.id.imageCarouselId)).setCurrentItem(0);
                idle(300);
                click(R.id.chooserSaveBtnId);
                // Saving a background here brings up a notice that must be dismissed before the
                // project window returns.
                waitUntil("the notice", () -> alertText() != null);
                tapButton("OK");
            }
            else
            {
                click(R.id.requestBtnId);
                waitUntil("the request", () -> showing("CustomRequestWindow"));
                type(R.id.addRequestEditTextId, "Remove the label");
                click(R.id.saveBtnId);
            }
            waitUntil("the project", () -> top() == window("ProjectWindow") && !showing("LoadingWindow"));
            openInvoice(R.id.orderBtnId);
            // Example: in round 0 the newest invoice has bundle BD4 with lines MP1 and BC0, and
            // the items subtotal is $6.50.
            assertEquals(expected[i], lastInvoice() + " " + text(R.id.itemsSubtotalId));
            back();
            waitUntil("the project", () -> top() == window("ProjectWindow"));
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aPaidOrderNeedsTheNonceThenUploadsThePhotoAndAttachmentAndIsListed() throws Exception
    {
        String userId = signIn("fay@example.com");
        setUser(userId, "\"credits\":3");
        // The URI is kept so the uploaded photo's bytes can be checked against it.
        Uri photo = project(true);
        click(R.id.requestBtnId);
        waitUntil("the request", () -> showing("CustomRequestWindow"));
        type(R.id.addRequestEditTextId, "Remove the label");
        // Attach opens the photo picker, and the red image becomes the request's attachment.
        click(R.id.addRequestAttachBtnId);
        Uri attachment = photo(600, 600, Color.RED);
        pickFromLibrary(attachment);
        click(R.id.saveBtnId);
        waitUntil("the project", () -> top() == window("ProjectWindow") && !showing("LoadingWindow"));
        openInvoice(R.id.orderBtnId);
        assertEquals("$3.50", text(R.id.orderTotalId));

        // The cancelled try comes first. The paid try then runs from the same invoice, and the
        // drop-in is answered with the nonce it set.
        placeOrder(null);
        assertTrue("a cancelled drop-in places no order", showing("InvoiceWindow"));
        assertTrue(server.store.orders.isEmpty());
        placeOrder("nonce-order");
        waitUntil("the confirmation", () -> showing("InvoicePaidWindow") && !showing("LoadingWindow"));
        Map<String, Object> order = server.store.orders.values().iterator().next();
        assertEquals("Your order number is " + order.get("id"), text(R.id.orderNumberId));
        // The payment stored under the nonce carries the invoice total, and the three credits are
        // used up.
        assertEquals(3.5, server.store.payments.get("nonce-order").get("amount"));
        assertEquals(0, Store.number(server.store.user(userId).get("credits")), 0);
        // The order stores photo ids. The bytes under the first id must equal the picked project
        // photo.
        int photoId = (int) ((List<Object>) order.get("photos")).get(0);
        assertTrue(Arrays.equals(Files.readAllBytes(new File(photo.getPath()).toPath()), server.store.photos.get(photoId)));
        Map<String, Object> background = ((List<Map<String, Object>>) order.get("editRequest")).get(0);
        assertEquals("BC8 studio DeepBlue Remove the label", background.get("code") + " " + background.get("lookbook")
                + " " + background.get("hashtag") + " " + background.get("comment"));
        // Attachments are keyed by the string "2", and the id stored there must hold the red
        // photo's bytes.
        int attached = (int) ((Map<String, Object>) order.get("attachments")).get("2");
        assertTrue(Arrays.equals(Files.readAllBytes(new File(attachment.getPath()).toPath()), server.store.photos.get(attached)));

        // The new order is listed under its server id.
        click(R.id.myOrdersBtnId);
        waitUntil("the order list", () -> showing("OrderListWindow") && view(R.id.orderTitleId) != null);
        assertEquals("Order " + order.get("id"), text(R.id.orderTitleId));
    }

    @Test
    public void aFreeOrderFromTheHomeProjectAsksNoPaymentAndClearsTheProject() throws Exception
    {
        // One free order remaining makes the total $0.00, and placing the order starts no payment
        // activity.
        post("admin/config", "{\"freeOrdersRemaining\":1}");
        String userId = signIn("gus@example.com");
        project(true);
        // Going back home and opening the invoice from the home project's purchase button covers
        // this second entry point.
        back();
        waitUntil("the project cell", () -> top() == window("HomeWindow") && view(R.id.continueBtnId) != null);
        openInvoice(R.id.purchaseBtnId);
        assertEquals("Your first order is free!", text(R.id.discountMessageId));
        assertEquals("$0.00", text(R.id.orderTotalId));

        // Clearing older launches makes the assertNull below meaningful, since a leftover picker
        // launch would otherwise be seen.
        clearStarted();
        click(R.id.placeOrderBtnId);
        waitUntil("the confirmation", () -> showing("InvoicePaidWindow") && !showing("LoadingWindow"));
        assertNull("no payment asked", shadowOf(activity).peekNextStartedActivityForResult());
        assertEquals(1, server.store.orders.size());
        assertEquals(0, Store.number(server.store.user(userId).get("freeOrdersRemaining")), 0);
        // After a free order the cached project file is deleted, and home loses its continue
        // button.
        assertFalse(new File(activity.getCacheDir(), "project/project.json").exists());
        back();
        waitUntil("the home without the project", () -> top() == window("HomeWindow") && view(R.id.continueBtnId) == null);
    }

    @Test
    public void aMemberChoosesAnEditorAndCreditsPayTheOrder() throws Exception
    {
        String userId = signIn("hal@example.com");
        // Subscribing and then setting hasOrders to false gives a member on a first order, whose
        // credits bring the total to $0.00.
        post("api/subscribe", "{\"planId\":\"biz-basic\",\"nonce\":\"nonce-member\",\"userId\":\"" + userId + "\"}");
        setUser(userId, "\"hasOrders\":false");
        project(true);
        openInvoice(R.id.orderBtnId);
        assertEquals("$0.00", text(R.id.orderTotalId));
        click(R.id.selectedEditorEditBtnId);
        waitUntil("the editors", () -> showing("EditorSelectWindow"));
        UIListView editors = view(R.id.editorsListId);
        // Position 4 of the editor list is Tom. He is offline, so choosing him asks for
        // confirmation first.
        View tom = editors.getLayoutManager().findViewByPosition(4);
        assertEquals("Tom", ((TextView) tom.findViewById(R.id.editorNameId)).getText().toString());
        tap(tom);
        assertEquals("This editor is offline right now, so your order may take longer. Choose this editor anyway?", alertText());
        tapButton("OK");
        waitUntil("the invoice", () -> top() == window("InvoiceWindow"));
        assertEquals("Selected Editor: Tom", text(R.id.selectedEditorNameId));

        click(R.id.placeOrderBtnId);
        waitUntil("the confirmation", () -> showing("InvoicePaidWindow") && !showing("LoadingWindow"));
        Map<String, Object> order = server.store.orders.values().iterator().next();
        assertEquals("tom@editors.example.com", order.get("designer"));
        // The member's credits end at 20 after paying, and the side menu shows the same balance as
        // $20.00.
        assertEquals(20, Store.number(server.store.user(userId).get("credits")), 0);
        back();
        tapHamburger();
        assertEquals("$20.00", text(R.id.modulelistwindow_credits));
    }
}
