/*
 * Drives sign-up, sign-in, Facebook sign-in, password recovery, the profile window and referral
 * attribution through the app's windows. Each test checks the alerts, the screen text and the
 * server's user records. Accounts from account() exist on the server before startToHome. The
 * in-app steps go through openSignUp, signIn, forgot and restore. alert() both reads and dismisses
 * each message, so the next step reaches the window below.
 */
package com.beltatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.beltatra.presto.json.Json;
import com.beltatra.presto.util.FileUtil;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.studio.biz.R;
import com.beltatra.stubserver.Store;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/** J3 to J8: sign up, sign in, Facebook sign-in, forgotten passwords, the profile, referral attribution. */
public class AccountTest extends AppTest
{
    /** An account made earlier, on another device: its record on the server. */
    private Map<String, Object> account(String email, String password) throws Exception
    {
        // The account is made straight through the signup route, not through the app, with
        // authType KR and the password Base64-encoded in the body.
        String answer = post("api/signup", "{\"auth\":{\"authType\":\"KR\",\"email\":\"" + email + "\",\"password\":\""
                + Base64.getEncoder().encodeToString(password.getBytes()) + "\"}}");
        // Tests put credits, names or a subscription into this record before the app signs in, and
        // those values later show on screen. They also read its password afterwards to see what
        // the server kept.
        return server.store.user(new JSONObject(answer).getString("userId"));
    }

    /** From home: the menu's profile row asks for a user with the sign-up window. */
    private void openSignUp()
    {
        // The back press comes first because tapMenuRow needs the side menu open.
        back();
        tapMenuRow("My Profile");
        waitUntil("the sign-up window", () -> showing("SignUpWindow"));
    }

    private void signIn(String email, String password)
    {
        // This only fills the fields and taps. Callers then read an alert or wait for the profile,
        // because the outcome comes back asynchronously.
        type(R.id.signinwindow_email, email);
        type(R.id.signinwindow_pswd, password);
        click(R.id.signinSigninBtnId);
    }

    private void waitForProfile()
    {
        // The sign-up and loading windows must also be gone, or the profile could be found beneath
        // them while the request still runs.
        waitUntil("the profile window", () -> showing("ProfileWindow") && !showing("SignUpWindow") && !showing("LoadingWindow"));
    }

    private String alert()
    {
        // Server refusals arrive only after the request ends, so this waits instead of reading at
        // once.
        waitUntil("an alert", () -> alertText() != null);
        String text = alertText();
        // Dismissing the alert lets the next typing and clicks reach the window below.
        tapButton("OK");
        return text;
    }

    private String string(int id)
    {
        // Expected messages come from the app's string resources, so they follow the app's
        // wording.
        return activity.getString(id);
    }

    /**
     * Exactly one user exists after this sign-up, so the store's first value is the new one. Its
     * password is kept as the typed text, and user.json holds the same userId and e-mail.
     */
    @Test
    public void signingUpWithAnEmailClosesTheWindowAndKeepsTheUser() throws Exception
    {
        startToHome();
        signUp("new@example.com", "secret");
        Map<String, Object> user = server.store.users.values().iterator().next();
        assertEquals("secret", user.get("password"));
        PropertyBag kept = (PropertyBag) Json.fromJson(FileUtil.readString(FileUtil.getFilesPath("user.json"), "UTF8"));
        assertEquals(user.get("userId"), kept.getString("userId"));
        assertEquals("new@example.com", kept.getString("email"));
    }

    @Test
    public void signUpRefusesABadEmailUnlikeOrUncanonicalPasswordsAndATakenEmail() throws Exception
    {
        account("taken@example.com", "secret");
        startToHome();
        openSignUp();
        // Each row is e-mail, password, confirmation and expected alert. The app refuses a
        // malformed e-mail, a confirmation that differs only in case, a two-letter password and
        // one containing é. The taken e-mail is refused by the server, and its text is shown after
        // a prefix.
        String[][] mistakes = {
                {"not-an-email", "secret", "secret", string(R.string.err_missing_user_info)},
                {"a@example.com", "secret", "secreT", string(R.string.pswd_mismatch)},
                {"a@example.com", "ab", "ab", string(R.string.err_missing_user_info)},
                {"a@example.com", "sécret", "sécret", string(R.string.err_missing_user_info)},
                {"taken@example.com", "secret", "secret", "The server reported a problem: An account with this e-mail already exists."}};
        // The same fields are retyped on each pass, which works only because alert() dismissed the
        // previous alert.
        for (String[] mistake : mistakes)
        {
            type(R.id.signupEmailId, mistake[0]);
            type(R.id.signupPswd1Id, mistake[1]);
            type(R.id.signupPswd2Id, mistake[2]);
            click(R.id.signupSubmitBtnId);
            assertEquals(mistake[3], alert());
        }
        // The single user is the one account() made, so no refused attempt created an account, and
        // the window stays open.
        assertEquals(1, server.store.users.size());
        assertTrue(showing("SignUpWindow"));
    }

    @Test
    public void signingInShowsTheServersRefusalThenRefreshesTheHomeListAndMenuCredits() throws Exception
    {
        // The credits and orders are set on the server before startup, so they appear only once
        // this user signs in.
        Map<String, Object> user = account("back@example.com", "secret");
        user.put("credits", 12.5);
        user.put("hasOrders", true);
        startToHome();
        assertNull("signed out, home offers a first order", view(R.id.membershipActionId));
        openSignUp();
        // This button switches the window to its sign-in side, whose fields signIn fills.
        click(R.id.signupSigninBtnId);
        // An e-mail with no dot after the at sign gets the app's missing-info message. The wrong
        // password below gets the server's own text.
        signIn("back@example", "secret");
        assertEquals(string(R.string.err_missing_user_info), alert());
        signIn("back@example.com", "wrong");
        assertEquals("The e-mail or password is not correct.", alert());
        signIn("back@example.com", "secret");
        waitForProfile();
        // The 12.5 credits show in the menu as $12.50, with two decimals.
        assertEquals("$12.50", text(R.id.modulelistwindow_credits));
        assertNotNull("signed in with orders, home offers membership", view(R.id.membershipActionId));
    }

    @Test
    public void facebookSignsUpOnceThenSignsInAndSigningOutLogsItOut() throws Exception
    {
        startToHome();
        openSignUp();
        click(R.id.facebookSignupBtnId);
        // No Facebook account is set yet, so the activity returns without a login and the sign-up
        // window stays.
        answerStarted(FacebookActivity.class);
        assertTrue("no account set: cancelled", showing("SignUpWindow"));

        FacebookActivity.setAccount("token-1", "fb-42", "ann@example.com", "Ann", "Lee");
        click(R.id.facebookSignupBtnId);
        answerStarted(FacebookActivity.class);
        waitForProfile();
        // The profile name joins the first and last names given to setAccount.
        assertEquals("Ann Lee", text(R.id.userNameId));
        signOut();
        // Signing out also logs out of Facebook, clearing the access token.
        assertNull(AccessToken.getCurrentAccessToken());

        openSignUp();
        click(R.id.signupSigninBtnId);
        click(R.id.facebookSigninBtnId);
        answerStarted(FacebookActivity.class);
        waitForProfile();
        assertEquals("ann@example.com", text(R.id.userEmailId));
        // The second Facebook login signs into the account the first one made, so the store still
        // holds one user.
        assertEquals(1, server.store.users.size());
    }

    @Test
    public void facebookWithoutTheEmailShowsWhyAndLogsOut()
    {
        // Without an e-mail the Facebook login is refused. The app explains why, logs out of
        // Facebook and creates no user.
        FacebookActivity.setAccount("token-1", "fb-42", null, "Ann", "Lee");
        startToHome();
        openSignUp();
        click(R.id.facebookSignupBtnId);
        answerStarted(FacebookActivity.class);
        assertEquals(string(R.string.facebook_info_err), alert());
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(server.store.users.isEmpty());
    }

    /** From the sign-in side: the forgotten-password window sends the e-mail; ends on the restore window. */
    private void forgot(String email)
    {
        // The confirmation alert must name the e-mail. The restore window must then stand alone,
        // with the forgot window closed.
        click(R.id.signinForgotBtnId);
        type(R.id.passwordforgotwindow_email, email);
        click(R.id.passwordforgotwindow_submitbtn);
        assertTrue(alert().contains(email));
        waitUntil("the restore window alone", () -> showing("RestorePasswordWindow") && !showing("ForgotPasswordWindow"));
    }

    private void restore(String tempPassword, String newPassword)
    {
        // Callers read the alert that follows the submit.
        type(R.id.passwordrestorewindow_temppswd, tempPassword);
        type(R.id.passwordrestorewindow_newpswd, newPassword);
        click(R.id.passwordrestorewindow_submitbtn);
    }

    @Test
    public void aForgottenPasswordIsReplacedWithTheMailedTemporaryOne() throws Exception
    {
        account("lost@example.com", "old");
        startToHome();
        openSignUp();
        click(R.id.signupSigninBtnId);
        forgot("lost@example.com");
        // The temporary password comes from the server's admin route, standing for what the user
        // reads in the mail.
        String temp = new JSONObject(post("admin/temppassword", "{\"email\":\"lost@example.com\"}")).getString("tempPassword");
        restore(temp, "new");
        assertEquals(string(R.string.pswd_restore_success), alert());
        assertFalse(showing("RestorePasswordWindow"));

        // Once restored, the old password is refused and the new one signs in.
        signIn("lost@example.com", "old");
        assertEquals("The e-mail or password is not correct.", alert());
        signIn("lost@example.com", "new");
        waitForProfile();
    }

    @Test
    public void restoringRefusesABadEmailAMissingAndAWrongTemporaryPassword() throws Exception
    {
        Map<String, Object> user = account("lost@example.com", "old");
        startToHome();
        openSignUp();
        click(R.id.signupSigninBtnId);
        click(R.id.signinForgotBtnId);
        // The app refuses an e-mail without a domain ending. A well-formed but unknown one reaches
        // the server, whose refusal is shown.
        type(R.id.passwordforgotwindow_email, "lost@example");
        click(R.id.passwordforgotwindow_submitbtn);
        assertEquals(string(R.string.err_bademail), alert());
        type(R.id.passwordforgotwindow_email, "nobody@example.com");
        click(R.id.passwordforgotwindow_submitbtn);
        assertEquals("The server reported a problem: No account uses this e-mail.", alert());
        // Back leaves the forgot window so forgot() can open it again from the sign-in side.
        back();
        forgot("lost@example.com");
        // The app catches an empty temporary password, and the server rejects a wrong one. After
        // the rejection the restore window is gone and the stored password is still old.
        restore("", "new");
        assertEquals(string(R.string.pswd_restore_err), alert());
        restore("wrong", "new");
        assertEquals(string(R.string.pswd_rejected), alert());
        assertFalse(showing("RestorePasswordWindow"));
        assertEquals("old", user.get("password"));
    }

    @Test
    public void theProfileShowsTheAccountAndSigningOutLeavesHomeAndMenuSignedOut() throws Exception
    {
        Map<String, Object> user = account("pro@example.com", "secret");
        user.put("name", "Ann");
        user.put("lastName", "Lee");
        user.put("credits", 12.5);
        user.put("hasOrders", true);
        // The subscription's name, Gold, becomes the membership button's label.
        user.put("subscription", Store.map("idSubscription", "7", "name", "Gold", "price", 9.99, "status", 0));
        startToHome();
        openSignUp();
        click(R.id.signupSigninBtnId);
        signIn("pro@example.com", "secret");
        waitForProfile();
        assertEquals("Ann Lee", text(R.id.userNameId));
        assertEquals("pro@example.com", text(R.id.userEmailId));
        // The profile shows the credits after a "Credits: " prefix, while the menu shows them
        // bare.
        assertEquals("Credits: $12.50", text(R.id.userCreditsId));
        assertEquals("Gold", text(R.id.viewMembershipBtnId));

        signOut();
        // Signing out deletes user.json and sets the menu credits back to $0.00.
        assertFalse(new File(FileUtil.getFilesPath("user.json")).exists());
        assertEquals("$0.00", text(R.id.modulelistwindow_credits));
        assertNull("home offers a first order again", view(R.id.membershipActionId));
    }

    @Test
    public void withMembershipOffAUserWithoutOneSeesNoMembershipPart() throws Exception
    {
        // Membership is switched off on the server before the app starts.
        post("admin/config", "{\"membershipEnabled\":false}");
        startToHome();
        signUp("plain@example.com", "secret");
        // As in openSignUp, back() comes before tapMenuRow.
        back();
        tapMenuRow("My Profile");
        waitForProfile();
        // This new user has no subscription and membership is off, so the profile's membership
        // part is hidden.
        assertEquals(View.GONE, view(R.id.membershipProfileId).getVisibility());
    }

    @Test
    public void aReferrerFromTheLaunchLinkGoesWithTheNextSignUpOnly() throws Exception
    {
        // The app is launched by a VIEW link that carries referrerPartner. The tap on skip then
        // closes the first-run tour.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/open?actionId=1&referrerPartner=partner-7")));
        waitUntil("the home window", () -> window("HomeWindow") != null && window("SplashWindow") == null);
        click(R.id.skipBtnId);
        signUp("first@example.com", "secret");
        back();
        tapMenuRow("My Profile");
        waitForProfile();
        signOut();
        signUp("second@example.com", "secret");
        // users[0] is taken as the earlier sign-up. Only it carries partner-7, so the referrer is
        // used once.
        Map<String, Object>[] users = server.store.users.values().toArray(new Map[0]);
        assertEquals("partner-7", users[0].get("referrerPartner"));
        assertNull(users[1].get("referrerPartner"));
    }

    @Test
    public void onlyAFirstLaunchConversionStoresItsReferrer() throws Exception
    {
        startToHome();
        Map<String, String> conversion = new HashMap<>();
        conversion.put("actionId", "1");
        conversion.put("is_first_launch", "true");
        conversion.put("referrerPartner", "partner-1");
        // The first conversion is a first launch with partner-1. The repeat with partner-2 must be
        // ignored.
        AppsFlyerLib.getConversionListener().onInstallConversionDataLoaded(conversion);
        // The same map is changed before the second call, so partner-1 passes only if the app kept
        // it at the first call.
        conversion.put("is_first_launch", "false");
        conversion.put("referrerPartner", "partner-2");
        AppsFlyerLib.getConversionListener().onInstallConversionDataLoaded(conversion);
        signUp("first@example.com", "secret");
        assertEquals("partner-1", server.store.users.values().iterator().next().get("referrerPartner"));
    }
}
