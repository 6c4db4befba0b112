/*
 * Checks sharing, printing, the referral link and the download signature of one completed order.
 * Each test starts from completedOrder, which signs up, places an order, marks it complete and
 * opens its detail. Share rows are reached by index through share(), and the server's record of
 * each share is read back through shares(). install() registers a receiving app on the package
 * manager shadow, so the app takes its installed-app path instead of the store page. Saved photos
 * are found through the paths the media scanner shadow recorded.
 */
package com.beltatra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.beltatra.studio.biz.R;
import com.facebook.FacebookActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/** J29 to J32: sharing a finished photo for credits, printing it, the referral link, the signature on downloads. */
public class ShareTest extends OrderTestBase
{
    private String orderId;

    /** A completed order of the signed-up user, on its detail. */
    private void completedOrder() throws Exception
    {
        signedUp();
        orderId = placeOrder("");
        designer(orderId, "complete", null);
        openCompletedOrder();
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> shares()
    {
        // Null until the server has stored a first share, which the cancelled-share check relies
        // on.
        return (List<Map<String, Object>>) order(orderId).get("shares");
    }

    /** The sharer of that row: the photo is saved first, then its share starts. */
    private void share(int row)
    {
        tap(row(R.id.shareListId, row));
        waitUntil("the saved photo", () -> !showing("LoadingWindow"));
    }

    /** An app that takes what this intent sends is installed on the device. */
    private void install(String packageName, Intent intent)
    {
        // Registering the entry makes package manager queries for this intent return the package;
        // its activity name is the package plus ".MainActivity".
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".MainActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void aFacebookShareEarnsTheRewardOnceAndAGalleryPostNeedsAComment() throws Exception
    {
        completedOrder();
        option("Share");
        waitUntil("the share window", () -> showing("ShareWindow"));
        assertEquals("Share your photo and earn $5 in credits.", text(R.id.sharePromptId));
        share(0);
        // No outcome is set yet, so this share ends without success and the server stores no
        // share.
        answerStarted(FacebookActivity.class);
        assertNull("a cancelled share earns nothing", shares());

        FacebookActivity.setShareOutcome(FacebookActivity.SHARE_SUCCESS);
        share(0);
        answerStarted(FacebookActivity.class);
        waitUntil("the reward", () -> alertText() != null);
        assertEquals("Thank you for sharing! $5.00 have been added to your credits.", alertText());
        tapButton("OK");
        assertEquals("$5.00", text(R.id.modulelistwindow_credits));
        assertEquals(5.0, server.store.users.get(userId).get("credits"));

        share(2);
        // Row 2 asks for a comment: sharing with an empty one is stopped by an alert before
        // anything is sent.
        tapButton("Share");
        assertEquals("Please write a comment about your photo.", alertText());
        tapButton("OK");
        ((EditText) view(R.id.shareCommentTextId)).setText("Clean and bright");
        tapButton("Share");
        waitUntil("the gallery post", () -> shares().size() == 2);
        // The second share is the gallery post, with action 0; it is read as a Number so the check
        // holds whatever numeric type the store keeps.
        assertEquals(0, ((Number) shares().get(1).get("action")).intValue());
        assertEquals("Clean and bright", shares().get(1).get("message"));
        assertEquals("a second share of the order earns nothing more", 5.0, server.store.users.get(userId).get("credits"));
    }

    @Test
    public void instagramAndTheShareSheetsSendThePhotoAndReportTheShare() throws Exception
    {
        completedOrder();
        option("Share");
        waitUntil("the share window", () -> showing("ShareWindow"));
        share(1);
        assertEquals("without Instagram, its store page", "market://details?id=com.instagram.android",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // After a receiver for a JPEG send is registered, the same row starts an activity for
        // result aimed at that package, with the photo as a stream.
        install("com.instagram.android", new Intent(Intent.ACTION_SEND).setType("image/jpeg"));
        share(1);
        ShadowActivity.IntentForResult instagram = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.instagram.android", instagram.intent.getPackage());
        assertTrue(instagram.intent.hasExtra(Intent.EXTRA_STREAM));
        // The RESULT_OK answer leads to the share being reported and the reward shown; OK
        // dismisses it so the next row can be tapped.
        shadowOf(activity).receiveResult(instagram.intent, Activity.RESULT_OK, null);
        waitUntil("the reward", () -> alertText() != null);
        tapButton("OK");

        share(3);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Rows 3 and 4 start a chooser, and the intent it wraps is read from EXTRA_INTENT; row 3
        // sends one stream with type text/plain as a multiple send.
        Intent sent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals(1, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        // The Instagram share is the first stored share here, so each reported sheet share raises
        // the count by one: 2 after row 3, 3 after row 4.
        waitUntil("the share reported", () -> shares().size() == 2);

        share(4);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        sent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", sent.getType());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        waitUntil("the share reported", () -> shares().size() == 3);
    }

    @Test
    public void printingSavesThePhotoAndOpensThePrinterAppOrItsStorePage() throws Exception
    {
        completedOrder();
        option("Print");
        waitUntil("the printers", () -> showing("PrintWindow"));
        tap(row(R.id.printListId, 0));
        // With no app for row 0's printer, its store page opens, and by then the photo has been
        // saved where the media scanner recorded it.
        waitUntil("the printer's store page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("market://details?id=com.hp.printercontrol", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next()).exists());

        // The launcher intent is registered with its package set, so row 1 starts its printer app
        // instead of a store page.
        install("jp.co.canon.bsd.ad.pixmaprint", new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("jp.co.canon.bsd.ad.pixmaprint"));
        tap(row(R.id.printListId, 1));
        waitUntil("the printer app", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("jp.co.canon.bsd.ad.pixmaprint", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void tellAFriendShowsAShortLinkToTheReferralThenCopiesAndSharesIt() throws Exception
    {
        completedOrder();
        option("Tell a friend");
        waitUntil("the referral window", () -> showing("ReferralWindow"));
        String shown = text(R.id.referralUrlId);
        String shortUrl = shown.substring(shown.indexOf("https://"));
        HttpsURLConnection http = (HttpsURLConnection) new URL(shortUrl).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read directly.
        http.setInstanceFollowRedirects(false);
        assertEquals(302, http.getResponseCode());
        // Location must be the server's r/ path plus the Base64 of "A friend:" followed by
        // latestPhoto's value in UTF-8; if that value were 7, the token would be QSBmcmllbmQ6Nw==.
        String token = Base64.getEncoder().encodeToString(("A friend:" + latestPhoto(orderId)).getBytes(StandardCharsets.UTF_8));
        assertEquals(server.base + "r/" + token, http.getHeaderField("Location"));

        click(R.id.referralCopyBtnId);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shortUrl, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(R.id.referralSubmitBtnId);
        Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(shortUrl));
    }

    @Test
    public void theSignatureIsSentAndGoesOnTheNextDownload() throws Exception
    {
        completedOrder();
        option("Download settings");
        waitUntil("the settings", () -> showing("SignatureSettingsWindow"));
        tap(view(R.id.addSignatureSwitchId));
        // A text with é is refused on leaving, so the check rejects more than an empty signature;
        // after OK the text can be typed again.
        type(R.id.signatureTextId, "Caf\u00e9 Ann");
        back();
        assertEquals("Please enter a signature or turn signatures off.", alertText());
        tapButton("OK");
        type(R.id.signatureTextId, "Ann Studio");
        tap(view(R.id.addLogoSwitchId));
        back();
        waitUntil("the settings to close", () -> !showing("SignatureSettingsWindow"));
        assertEquals("Ann Studio", server.store.users.get(userId).get("signature"));
        assertEquals(true, server.store.users.get(userId).get("useLogo"));

        click(R.id.downloadBtnId);
        waitUntil("the rating window", () -> showing("FeedbackWindow"));
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        // The first path the media scanner recorded is the download; its name ends in -l.jpg, and
        // its bytes equal the server's signed full image for the latest photo.
        assertTrue(saved.getName().endsWith("-l.jpg"));
        assertArrayEquals(get(server.base + "img/orders/" + latestPhoto(orderId) + "/edit/fullsigned"), Files.readAllBytes(saved.toPath()));
    }
}
