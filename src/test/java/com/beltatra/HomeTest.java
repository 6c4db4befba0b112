/*
 * Drives the app's start against the stub server and checks three cases. On a fresh install the
 * server registers exactly one device, the app saves that device's id to settings.json and shows
 * the tour. After a restart the same id is sent, so no second device appears, and the tour is not
 * shown again. The home gallery loads its first thumbnail, and the first feed photo builds its
 * thumbnail route from the server base. A setup error from the server is shown in an alert, and
 * "Try again" reaches home once the error has been cleared.
 */
package com.beltatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.beltatra.feed.FeedPhoto;
import com.beltatra.home.HomeWindow;
import com.beltatra.presto.window.SplashWindow;
import com.beltatra.presto.json.Json;
import com.beltatra.presto.util.FileUtil;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.view.UIListView;
import com.beltatra.studio.biz.R;

import org.junit.Test;

/** J1: the start, against the stub server. */
public class HomeTest extends AppTest
{
    /**
     * Reads settings.json from the app's files directory, parses it into a PropertyBag and returns
     * its deviceId, so the tests can compare the id the app kept with the one the server stored.
     */
    private int savedDeviceId() throws Exception
    {
        PropertyBag settings = (PropertyBag) Json.fromJson(FileUtil.readString(FileUtil.getFilesPath("settings.json"), "UTF8"));
        return settings.getInt("deviceId");
    }

    @Test
    public void aFreshInstallKeepsTheDeviceIdItGetsAndShowsTheTourOnce() throws Exception
    {
        start();
        waitUntil("the home window", () -> showing(HomeWindow.class) && !showing(SplashWindow.class));
        assertEquals(1, server.store.devices.size());
        // Exactly one device was just asserted, so the first key is that device's id.
        int deviceId = server.store.devices.keySet().iterator().next();
        assertEquals(deviceId, savedDeviceId());
        assertTrue(showing("OnboardWindow"));

        restart();
        waitUntil("the home window", () -> showing(HomeWindow.class));
        assertEquals("the next start sends the kept id", 1, server.store.devices.size());
        assertEquals(deviceId, savedDeviceId());
        assertFalse(showing("OnboardWindow"));
    }

    @Test
    public void theHomeGalleryShowsTheFeedAndCatalogueImages()
    {
        startToHome();
        UIListView gallery = view(R.id.galleryListId);
        RecyclerView.Adapter<?> adapter = gallery.getAdapter();
        // phone rows hold 3 thumbnails each: feed photos interleaved with catalogue designs
        int items = server.store.list("feed").size() + server.store.designs().size();
        // Each row holds 3 items, so the rows that remain after the thumbnail rows are headers.
        // For example, 9 feed photos plus 6 designs make 15 items and 5 rows; with an adapter
        // count of 7, that gives 2 headers, and position 2 is the first thumbnail row.
        int headers = adapter.getItemCount() - items / 3;
        gallery.scrollToPosition(headers);
        // Gives the list time to bind the row it scrolled to; before that, findViewByPosition has
        // no view to return.
        idle(100);
        UIImageView first = gallery.getLayoutManager().findViewByPosition(headers).findViewById(R.id.orderThumbnail1Id);
        // The image has loaded once its drawable is no longer the shared placeholder.
        waitUntil("the first feed photo", () -> first.getDrawable() != UIImageView.getPlaceholder());
        assertNotSame(UIImageView.getPlaceholder(), first.getDrawable());
        FeedPhoto photo = BeltatraApp.get().mFeedPhotos.get(0);
        assertEquals("the route of its photo", server.base + "api/photo/" + photo.photoId + "/edit/custom/300/300", photo.getThumbnailUrl());
    }

    @Test
    public void aSetupAnsweredWithAnErrorOffersTryAgain() throws Exception
    {
        post("admin/config", "{\"setupError\":\"Down for maintenance\"}");
        start();
        waitUntil("the start to fail", () -> alertText() != null);
        assertTrue(alertText().contains("Down for maintenance"));

        // The error is cleared on the server before the tap, so the retried setup succeeds.
        post("admin/config", "{\"setupError\":null}");
        tapButton("Try again");
        waitUntil("the home window", () -> showing(HomeWindow.class));
    }
}
