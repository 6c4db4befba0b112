/*
 * Tests the offers window and its badges against the stub server's config. The first test follows
 * a user from signed out, with only the share credits shown, to signed up, where the coupon and
 * the membership part appear. It then makes the user a member and removes the coupon code, so the
 * membership part hides and the code is empty. The second test checks that the hamburger count and
 * the Offers badge appear with an offer, go when offerText is null, and return with a promoInfo.
 * Opening the offers clears the badge. Each config change takes effect after restartToHome.
 */
package com.beltatra;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.beltatra.studio.biz.R;

import org.junit.Test;

/** J14: the offers window, the menu's offers badge and the hamburger's count. */
public class OffersTest extends AppTest
{
    private void restartToHome() throws Exception
    {
        restart();
        waitUntil("the home window", () -> showing("HomeWindow") && !showing("SplashWindow"));
    }

    private String hamburgerCount()
    {
        TextView count = view(R.id.hamburgerBadgeId);
        // Returns null while the count is not visible, so a null result means the count is hidden.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
    }

    private void openOffers()
    {
        tapMenuRow("Offers");
        waitUntil("the offers", () -> showing("OffersWindow"));
    }

    @Test
    public void aSignedInNonMemberSeesTheCouponTheMembershipPartAndTheShareCredits() throws Exception
    {
        startToHome();
        back();
        openOffers();
        assertEquals(View.GONE, view(R.id.offerCouponId).getVisibility());
        assertEquals(View.GONE, view(R.id.offerMembershipId).getVisibility());
        assertEquals("Share a finished photo and earn $5 in credits.", text(R.id.offerSocialMessageId));
        back();

        signUp("offers@example.com", "secret12");
        openOffers();
        assertEquals(View.VISIBLE, view(R.id.offerCouponId).getVisibility());
        assertEquals("Get $5 off your first edit with this code", text(R.id.offerCouponMessageId));
        assertEquals("Your code: WELCOME5", text(R.id.offerCouponCodeId));
        assertEquals(View.VISIBLE, view(R.id.offerMembershipId).getVisibility());
        back();

        // The admin call gives the only user a subscription with status 0, which makes them a
        // member for the next start.
        post("admin/user", "{\"userId\":\"" + server.store.users.keySet().iterator().next()
                + "\",\"subscription\":{\"name\":\"Gold\",\"nextBillDate\":\"2030-01-01\",\"price\":9.99,\"status\":0}}");
        // With offerCoupon null, the coupon section still shows its message, but the code text is
        // empty.
        post("admin/config", "{\"offerCoupon\":null}");
        restartToHome();
        // After the restart the menu is closed, so the hamburger opens it before the Offers row is
        // tapped.
        tapHamburger();
        openOffers();
        assertEquals(View.GONE, view(R.id.offerMembershipId).getVisibility());
        assertEquals("Get $5 off your first edit with this code", text(R.id.offerCouponMessageId));
        assertEquals("", text(R.id.offerCouponCodeId));
    }

    @Test
    public void theOffersBadgeAndTheHamburgerCountShowWhileThereIsAnOffer() throws Exception
    {
        startToHome();
        signUp("offers@example.com", "secret12");
        restartToHome();
        assertEquals("1", hamburgerCount());
        assertEquals("!", menuBadge("Offers"));

        post("admin/config", "{\"offerText\":null}");
        restartToHome();
        assertEquals(null, hamburgerCount());
        assertEquals(null, menuBadge("Offers"));

        // offerText is still null here, so the badge and count come back from the promoInfo alone.
        post("admin/config", "{\"promoInfo\":{\"type\":1,\"promoMessage\":\"\",\"value\":5,\"availablePromo\":true}}");
        restartToHome();
        assertEquals("1", hamburgerCount());
        assertEquals("!", menuBadge("Offers"));

        // opening the offers clears the badge, and it stays cleared when the menu is drawn again (here at sign-out)
        tapHamburger();
        openOffers();
        back();
        back();
        tapMenuRow("My Profile");
        waitUntil("the profile", () -> showing("ProfileWindow"));
        // Signing out redraws the menu, and the Offers badge stays cleared.
        signOut();
        assertEquals(null, menuBadge("Offers"));
    }
}
