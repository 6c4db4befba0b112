package com.beltatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.beltatra.presto.view.CarouselView;
import com.beltatra.presto.view.PageControl;
import com.beltatra.studio.biz.R;
import com.beltatra.stubserver.Store;
import com.braintreepayments.api.dropin.DropInActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** J34: membership plans, joining through the billing stand-in, the member's window and cancelling. */
public class MembershipTest extends AppTest
{
    /** Subscribe on the checkout: the app gets a client token, then opens the drop-in, which answers. */
    private void subscribe()
    {
        // The checkout button first fetches a client token. The wait then lasts until the app has
        // started the drop-in for a result, and answerStarted supplies that result.
        click(R.id.tierOrderBtnId);
        waitUntil("the drop-in", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        answerStarted(DropInActivity.class);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> subscriptionOf(String email)
    {
        // Scans every stored user and returns the first whose email matches. It returns null when
        // no user matches.
        for (Map<String, Object> user : server.store.users.values())
            if (user.get("email").equals(email))
                return (Map<String, Object>) user.get("subscription");
        return null;
    }

    @Test
    public void joiningPaysThePlanThroughTheBillingStandInAndMakesAMember()
    {
        startToHome();
        signUp("ann@example.com", "secret12");
        back();
        tapMenuRow("Membership");
        waitUntil("the plans", () -> showing("MembershipTiersWindow"));
        // Three pages means the withdrawn plan is left out of the carousel.
        assertEquals("the plans offered, not the one withdrawn", 3, ((PageControl) view(R.id.tiersPageControlId)).getNumberOfPages());
        click(R.id.tierJoinBtnId);
        waitUntil("the checkout", () -> showing("MembershipInvoiceWindow"));
        assertEquals("the carousel opens on the middle plan by price", "Plus", text(R.id.tierNameId));
        assertEquals("$49.00", text(R.id.tierTotalId));

        subscribe();
        assertTrue("a cancelled drop-in buys nothing", showing("MembershipInvoiceWindow"));
        assertTrue(server.store.payments.isEmpty());

        // The next drop-in answer carries this nonce. The server keys its payments by nonce, so
        // the payment can be looked up under it.
        DropInActivity.setNextNonce("nonce-plus");
        subscribe();
        waitUntil("the welcome", () -> alertText() != null);
        assertEquals("Welcome! 60 credits have been added to your account.", alertText());
        assertEquals(49.0, server.store.payments.get("nonce-plus").get("amount"));
        // Status 0 is the subscription's value right after joining. Store.number turns the stored
        // value into a number for the comparison with a delta of 0.
        assertEquals(0, Store.number(subscriptionOf("ann@example.com").get("status")), 0);
        assertFalse(showing("MembershipInvoiceWindow") || showing("MembershipTiersWindow"));
        tapButton("OK");
        assertTrue("the home shows again", window("HomeWindow").rootView.isShown());
        back();
        // The menu's credits read $60.00, which matches the 60 credits announced in the welcome.
        assertEquals("$60.00", text(R.id.modulelistwindow_credits));
        assertEquals("\u2713", menuBadge("Membership"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void withNoPlanOfferedJoinStaysOnThePlans()
    {
        // Before the app starts, sets status 0 on every plan under catalogue.plans.business.plans,
        // so that no plan is offered.
        for (Map<String, Object> plan : (List<Map<String, Object>>) ((Map<String, Object>) ((Map<String, Object>) server.store.catalogue.get("plans")).get("business")).get("plans"))
            plan.put("status", 0);
        startToHome();
        signUp("cy@example.com", "secret12");
        back();
        tapMenuRow("Membership");
        waitUntil("the plans", () -> showing("MembershipTiersWindow"));
        click(R.id.tierJoinBtnId);
        // With no plan offered, Join leaves the plans on screen and opens no checkout.
        assertTrue(showing("MembershipTiersWindow"));
        assertFalse(showing("MembershipInvoiceWindow"));
    }

    @Test
    public void aMemberSeesTheMembershipAndCancelsItThenAUsedNonceIsRefused() throws Exception
    {
        startToHome();
        signUp("bob@example.com", "secret12");
        String userId = server.store.users.keySet().iterator().next();
        // Subscribes the only user through the API with nonce-1. The restart then makes the app
        // load the membership from the start, and the payment store already holds nonce-1.
        post("api/subscribe", "{\"planId\":\"biz-basic\",\"nonce\":\"nonce-1\",\"userId\":\"" + userId + "\"}");
        restart();
        waitUntil("the home window", () -> showing("HomeWindow") && !showing("SplashWindow"));
        back();
        assertEquals("a member's mark from the start", "\u2713", menuBadge("Membership"));
        tapMenuRow("Membership");
        waitUntil("the membership", () -> showing("MembershipWindow"));
        assertEquals("Active", text(R.id.memberStatusId));
        assertEquals("Basic", text(R.id.memberTierId));
        assertEquals("$25.00", text(R.id.memberBalanceId));

        click(R.id.memberCancelBtnId);
        tapButton("Yes");
        waitUntil("the membership to close", () -> !showing("MembershipWindow"));
        // After the cancel, the subscription's stored status is 3.
        assertEquals(3, Store.number(subscriptionOf("bob@example.com").get("status")), 0);
        back();
        assertEquals(null, menuBadge("Membership"));

        // no longer a member: the plans again; a swipe to the dearest; a nonce that was used is refused
        tapMenuRow("Membership");
        waitUntil("the plans", () -> showing("MembershipTiersWindow"));
        ((CarouselView) view(R.id.tiersCarouselId)).setCurrentItem(2);
        click(R.id.tierJoinBtnId);
        waitUntil("the checkout", () -> showing("MembershipInvoiceWindow"));
        assertEquals("Pro", text(R.id.tierNameId));
        // Reuses nonce-1. The server refuses it, and its payment count stays at the 1 from the API
        // subscribe.
        DropInActivity.setNextNonce("nonce-1");
        subscribe();
        waitUntil("the refusal", () -> alertText() != null);
        assertTrue(alertText(), alertText().contains("The payment was not accepted."));
        assertTrue(showing("MembershipInvoiceWindow"));
        assertEquals(1, server.store.payments.size());
    }
}
