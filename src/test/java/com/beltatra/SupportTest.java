/*
 * Covers app feedback sent from the menu and a refund request reached through a help page's link,
 * each after startToHome and a sign-up. openFeedback and openRefund both go back first and then
 * open a menu row. fillRefund types the four refund fields and submits them. The tests then read
 * the server store's appRatings and refunds.
 */
package com.beltatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.beltatra.presto.view.UIListView;
import com.beltatra.studio.biz.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Map;

/** J35 app feedback from the menu, J36 a refund request from a help page's link. */
public class SupportTest extends AppTest
{
    private void openFeedback()
    {
        back();
        tapMenuRow("Send Feedback");
        waitUntil("the feedback window", () -> showing("FeedbackWindow"));
    }

    /** Help, its refunds page, and the page's link example-app://refund as the web view hands it on. */
    private void openRefund()
    {
        back();
        tapMenuRow("Help");
        waitUntil("the help window", () -> showing("HelpWindow"));
        UIListView list = view(R.id.helpwindowtable);
        // Every row whose title starts with "Satisfaction" is tapped, not just the first one.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
        {
            View row = list.getLayoutManager().findViewByPosition(i);
            if (((TextView) row.findViewById(R.id.helpwindowhelpcelltitle)).getText().toString().startsWith("Satisfaction"))
                tap(row);
        }
        waitUntil("the refunds page", () -> showing("WebWindow"));
        WebView page = view(R.id.webwindowwebview);
        // The link is handed straight to the web view client's shouldOverrideUrlLoading, the path
        // by which the refund window opens.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "example-app://refund");
        waitUntil("the refund window", () -> showing("RefundWindow"));
    }

    private void fillRefund(String first, String last, String email, String reason)
    {
        type(R.id.refundFirstNameId, first);
        type(R.id.refundLastNameId, last);
        type(R.id.refundEmailId, email);
        type(R.id.refundReasonId, reason);
        click(R.id.refundSubmitBtnId);
    }

    @Test
    public void feedbackNeedsAStarIsSentAndAsksForAStoreRatingOnceForAHighRating()
    {
        startToHome();
        signUp("ann@example.com", "secret12");
        openFeedback();
        click(R.id.submitBtnId);
        // Submitting without a star is refused with an alert; three stars then send and close the
        // window with no store prompt.
        assertEquals("Please tap a star to rate the app.", alertText());
        tapButton("OK");
        click(R.id.rating3Btn);
        click(R.id.submitBtnId);
        waitUntil("the window to close", () -> !showing("FeedbackWindow"));
        assertNull("three stars: no store prompt", alertText());

        openFeedback();
        click(R.id.rating5Btn);
        type(R.id.commentTextId, "Très bien");
        click(R.id.submitBtnId);
        waitUntil("the store prompt", () -> alertText() != null);
        assertEquals("Glad you like it! Would you rate Beltatra Studio in the store?", alertText());
        // The second stored rating is the five-star one; this relies on the store giving its
        // values back in sending order.
        Map<String, Object> sent = new ArrayList<>(server.store.appRatings.values()).get(1);
        assertEquals(5L, sent.get("score"));
        // The comment arrives without its accent, so "Très" becomes "Tres", and the score arrives
        // as a Long.
        assertEquals("Tres bien", sent.get("feedback"));
        assertEquals("1.0", sent.get("appVersion"));
        assertEquals(server.store.users.keySet().iterator().next(), sent.get("userId"));
        tapButton("Yes");
        // Yes opens the app's store page, and the feedback window is gone as well.
        assertEquals("market://details?id=com.beltatra.studio.biz", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(showing("FeedbackWindow"));

        openFeedback();
        click(R.id.rating4Btn);
        click(R.id.submitBtnId);
        waitUntil("the window to close", () -> !showing("FeedbackWindow"));
        // The four-star rating is still stored, as the third, but no prompt follows it.
        assertEquals(3, server.store.appRatings.size());
        assertNull("rated already: no second prompt", alertText());
    }

    @Test
    public void aRefundRequestFromTheRefundsPageLinkIsSent()
    {
        startToHome();
        signUp("ann@example.com", "secret12");
        openRefund();
        // The first name is typed with a space on each side and must arrive trimmed.
        fillRefund(" Ann ", "Lee", "ann@example.com", "The edit was not what I asked for.");
        waitUntil("the answer", () -> alertText() != null);
        assertEquals("Your refund request has been sent. We will contact you by email.", alertText());
        assertFalse(showing("RefundWindow"));
        Map<String, Object> sent = server.store.refunds.values().iterator().next();
        assertEquals("Ann", sent.get("name"));
        assertEquals("Lee", sent.get("lastname"));
        assertEquals("ann@example.com", sent.get("ppEmail"));
        assertEquals("The edit was not what I asked for.", sent.get("reason"));
        // The store's device key is widened to long, so assertEquals compares a Long with the id
        // sent in the device object.
        assertEquals((long) server.store.devices.keySet().iterator().next(), ((Map<?, ?>) sent.get("device")).get("id"));
    }

    @Test
    public void refundFieldsAreCheckedAndAServerRefusalIsShown() throws Exception
    {
        startToHome();
        signUp("ann@example.com", "secret12");
        openRefund();
        // Each row breaks one rule: an empty first name, an email with no dot after the @, and a
        // ten-character reason; all three are refused before anything is sent.
        String[][] refused = {
                {"", "Lee", "ann@example.com", "The edit was not what I asked for."},
                {"Ann", "Lee", "ann@example", "The edit was not what I asked for."},
                {"Ann", "Lee", "ann@example.com", "Too short."}};
        for (String[] fields : refused)
        {
            fillRefund(fields[0], fields[1], fields[2], fields[3]);
            assertEquals("Please fill in your name, a valid email and the reason for your request.", alertText());
            tapButton("OK");
        }
        assertTrue(server.store.refunds.isEmpty());

        int deviceId = server.store.devices.keySet().iterator().next();
        // A refund for the same device is posted straight to the server first. The form's request
        // that follows is then refused, the window closes, and the store keeps only that first
        // refund.
        post("api/refund", "{\"name\":\"Ann\",\"device\":{\"id\":" + deviceId + "}}");
        fillRefund("Ann", "Lee", "ann@example.com", "The edit was not what I asked for.");
        waitUntil("the answer", () -> alertText() != null);
        assertEquals("Your refund request could not be sent. Please try again.", alertText());
        assertFalse(showing("RefundWindow"));
        assertEquals(1, server.store.refunds.size());
    }
}
