/*
 * These tests cover the first-run tour, the About and Help windows, and the web window that shows
 * the help centre's pages. The Help.json and Onboard.json assets give both the expected titles and
 * counts and the row positions to tap. appLinks fetches the page's HTML again from the web view's
 * last loaded URL to collect its in-app links, and follow feeds a link to the web view's client as
 * a tap would. dotDrawn draws the tour window into a bitmap and scans one row of pixels for the
 * current dot's colour.
 */
package com.beltatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.beltatra.presto.util.FileUtil;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.view.PageControl;
import com.beltatra.presto.view.UIListView;
import com.beltatra.studio.biz.R;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J12: the tour; J13: About, Help and the web pages of the help centre. */
public class HelpTest extends AppTest
{
    private View row(UIListView list, int position)
    {
        list.scrollToPosition(position);
        idle(100);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private ObjectList<PropertyBag> helpItems()
    {
        // The "items" list of the Help.json asset, in the same order as the Help window's rows.
        return FileUtil.readAssetProperties("Help.json").getList("items");
    }

    /** Taps the Help window's row of that title. */
    private void tapHelpRow(String title)
    {
        // A row's position is the item's index in Help.json, so this relies on one row per item in
        // asset order; every item with a matching title is tapped.
        ObjectList<PropertyBag> items = helpItems();
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).getString("title").equals(title))
                tap(row((UIListView) view(R.id.helpwindowtable), i));
    }

    /** The example-app:// links of the page that the web window loaded, as the server serves it. */
    private List<String> appLinks(WebView web) throws Exception
    {
        String html;
        // The page is fetched again through java.net.URL from the test, so the stub server must
        // serve that URL; try-with-resources closes the stream.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream())
        {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> links = new ArrayList<>();
        Matcher m = Pattern.compile("href=\"(example-app://[^\"]+)\"").matcher(html);
        while (m.find())
            links.add(m.group(1));
        return links;
    }

    /** The page navigates to a link, as when the user taps it. */
    private void follow(WebView web, String link)
    {
        // A true result means the app's client takes the link itself instead of letting the web
        // view load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        idle(100);
    }

    /** Whether the tour, drawn as the screen draws it, shows the current page's dot colour across its dots' row. */
    private boolean dotDrawn(PageControl dots)
    {
        View tour = window("OnboardWindow").rootView;
        // The bitmap matches the tour's size, so tour coordinates map one to one onto pixels.
        Bitmap screen = Bitmap.createBitmap(tour.getWidth(), tour.getHeight(), Bitmap.Config.ARGB_8888);
        tour.draw(new Canvas(screen));
        int[] at = new int[2];
        int[] tourAt = new int[2];
        dots.getLocationInWindow(at);
        tour.getLocationInWindow(tourAt);
        // Dot coordinates become bitmap coordinates by subtracting the tour's window origin, and
        // the scan runs across the dots' width at half their height; for example, dots at (40,
        // 900) of height 20 in a tour at (0, 50) are scanned on bitmap row 860.
        for (int x = 0; x < dots.getWidth(); x++)
            if (screen.getPixel(at[0] - tourAt[0] + x, at[1] - tourAt[1] + dots.getHeight() / 2) == 0xffff8d5b)
                return true;
        return false;
    }

    @Test
    public void theFirstRunTourPagesThroughOnboardJsonWithItsDotsNextAndDone()
    {
        start();
        waitUntil("the tour", () -> showing("OnboardWindow"));
        int pages = FileUtil.readAssetProperties("Onboard.json").getList("onboard").size();
        PageControl dots = view(R.id.designPageControlId);
        assertEquals(pages, dots.getNumberOfPages());
        assertTrue("the dots are drawn", dotDrawn(dots));
        // Visits every page but the last: there Skip shows, Start is gone, and Next moves on one
        // page.
        for (int page = 0; page < pages - 1; page++)
        {
            assertEquals(page, dots.getCurrentPage());
            assertEquals(View.VISIBLE, view(R.id.skipBtnId).getVisibility());
            assertEquals(View.GONE, view(R.id.startBtnId).getVisibility());
            click(R.id.nextBtnId);
        }
        assertEquals(pages - 1, dots.getCurrentPage());
        // On the last page Skip stays in the layout but is INVISIBLE, while Next is GONE and Start
        // reads Done.
        assertEquals(View.INVISIBLE, view(R.id.skipBtnId).getVisibility());
        assertEquals(View.GONE, view(R.id.nextBtnId).getVisibility());
        assertEquals("Done", text(R.id.startBtnId));
        click(R.id.startBtnId);
        waitUntil("the tour to end", () -> !showing("OnboardWindow"));

        // From the home, back() brings up the menu whose rows tapMenuRow taps.
        back();
        tapMenuRow("How It Works");
        waitUntil("the tour again", () -> showing("OnboardWindow"));
        // A replayed tour starts again at page 0.
        assertEquals(0, ((PageControl) view(R.id.designPageControlId)).getCurrentPage());
        click(R.id.skipBtnId);
        waitUntil("the tour to end", () -> !showing("OnboardWindow"));
    }

    @Test
    public void aboutShowsTheAppVersionAndThisYear() throws Exception
    {
        startToHome();
        back();
        tapMenuRow("About");
        waitUntil("about", () -> showing("AboutWindow"));
        // The expected text uses the versionName that the package manager reports for the app.
        assertEquals("Version " + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName,
                text(R.id.aboutwindow_version));
        // The year comes from the test machine's clock at run time.
        assertTrue(text(R.id.aboutwindow_copyright).contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
    }

    @Test
    public void helpListsItsAssetRowsWhichRunTheirModulesAndMoreHelpOpensTheHelpCentre()
    {
        startToHome();
        back();
        tapMenuRow("Help");
        waitUntil("help", () -> showing("HelpWindow"));
        UIListView rows = view(R.id.helpwindowtable);
        List<String> titles = new ArrayList<>();
        // Reads every row through row(), because rows off screen have no view until they are
        // scrolled in.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++)
            titles.add(((TextView) row(rows, i).findViewById(R.id.helpwindowhelpcelltitle)).getText().toString());
        List<String> expected = new ArrayList<>();
        helpItems().forEach(item -> expected.add(item.getString("title")));
        assertEquals(expected, titles);

        tapHelpRow("How Beltatra Studio works");
        waitUntil("the tour", () -> showing("OnboardWindow"));
        // Skipping ends the tour on the Help window, where the next row is tapped.
        click(R.id.skipBtnId);
        tapHelpRow("About Beltatra Studio");
        waitUntil("about", () -> showing("AboutWindow"));
        back();
        tapHelpRow("Terms of service");
        waitUntil("the terms", () -> showing("WebWindow"));
        assertEquals("https://localhost:8443/help/terms", shadowOf((WebView) view(R.id.webwindowwebview)).getLastLoadedUrl());
        back();

        click(R.id.helpwindow_morehelpbutton);
        // More help starts an outside ACTION_VIEW intent instead of a window; the shadow records
        // it so it can be read here.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.beltatra_zendesk_url), browser.getDataString());
    }

    @Test
    public void aWebPageLoadsWithItsToolbarAndItsAppLinksOpenTheirWindows() throws Exception
    {
        startToHome();
        signUp("member@example.com", "secret12");
        // Only one user has signed up, so the first key of the store's users is that member.
        post("admin/user", "{\"userId\":\"" + server.store.users.keySet().iterator().next()
                + "\",\"subscription\":{\"name\":\"Gold\",\"nextBillDate\":\"2030-01-01\",\"price\":9.99,\"status\":0}}");
        // The restart makes the app read the new subscription.
        restart();
        waitUntil("the home window", () -> showing("HomeWindow") && !showing("SplashWindow"));
        tapHamburger();
        tapMenuRow("Questions and Answers");
        waitUntil("the questions page", () -> showing("WebWindow"));
        WebView web = view(R.id.webwindowwebview);
        assertEquals("https://localhost:8443/help/faq", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, view(R.id.webwindownavreload).getVisibility());
        // The back button starts disabled on the first page loaded.
        assertFalse(view(R.id.webwindownavback).isEnabled());
        // Checks both the links and their order on the questions page.
        assertEquals(Arrays.asList("example-app://orders", "example-app://membership"), appLinks(web));
        follow(web, "example-app://orders");
        waitUntil("the order list", () -> showing("OrderListWindow"));
        back();
        follow(web, "example-app://membership");
        waitUntil("the membership", () -> showing("MembershipWindow"));
        back();
        back();

        tapHamburger();
        tapMenuRow("Help");
        tapHelpRow("Satisfaction guarantee and refunds");
        waitUntil("the refunds page", () -> showing("WebWindow"));
        web = view(R.id.webwindowwebview);
        // Unlike the questions page, the refunds page hides the reload button.
        assertEquals(View.GONE, view(R.id.webwindownavreload).getVisibility());
        assertEquals(Arrays.asList("example-app://refund"), appLinks(web));
        follow(web, "example-app://refund");
        waitUntil("the refund form", () -> showing("RefundWindow"));
    }

    @Test
    public void withMembershipOffTheMembershipLinkSaysItIsUnavailable() throws Exception
    {
        // The config is posted before the app starts, so the app reads it at launch.
        post("admin/config", "{\"membershipEnabled\":false}");
        startToHome();
        back();
        tapMenuRow("Questions and Answers");
        waitUntil("the questions page", () -> showing("WebWindow"));
        follow(view(R.id.webwindowwebview), "example-app://membership");
        assertEquals("Membership is currently unavailable.", alertText());
    }

    @Test
    public void aMailLinkOnADeviceWithNoMailAppSaysSo()
    {
        startToHome();
        back();
        tapMenuRow("Questions and Answers");
        waitUntil("the questions page", () -> showing("WebWindow"));
        // Makes Robolectric start only intents that an installed activity handles, so a mailto
        // link with no mail app fails and the app shows its alert.
        shadowOf(activity.getApplication()).checkActivities(true);
        follow(view(R.id.webwindowwebview), "mailto:help@example.com");
        assertEquals("No app on this device can send this email.", alertText());
    }
}
