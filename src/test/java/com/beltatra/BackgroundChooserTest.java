/*
 * Each test starts a new project and drives the design chooser with clicks, carousel moves and the
 * options popup. It then checks the name, description and demand labels and which windows appear.
 * pageLoaded and option are called between steps so that assertions run only after the screen has
 * settled. The last test adds a lookbook to the server's store before the project starts.
 */
package com.beltatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.beltatra.presto.view.CarouselView;
import com.beltatra.presto.view.UIListView;
import com.beltatra.studio.biz.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** J16: the background chooser of a new project (DesignChooserWindow) and its options. */
public class BackgroundChooserTest extends ProjectTestBase
{
    private void pageLoaded()
    {
        // Both drawables must be present. Later steps read the background as the design and the
        // foreground as the product cutout, and either read would fail on a page that is still
        // loading.
        waitUntil("the page", () -> currentPage() != null && loaded(currentPage(), R.id.backgroundImageId) != null
                && loaded(currentPage(), R.id.foregroundImageId) != null);
    }

    private void option(String label)
    {
        click(R.id.chooserOptionsBtnId);
        waitUntil("the options", () -> showing("ChoicePopup"));
        // The fixed 600 ms idle gives the chosen option time to act. Some options open a picker or
        // close the chooser, and the caller handles that next.
        tapButton(label);
        idle(600);
    }

    @Test
    public void theCarouselShowsEachDesignUnderTheCutoutWithThumbnailsThatFollowAndSaveSetsIt() throws Exception
    {
        // A new project opens on the first design, so its three labels can be checked before its
        // images are awaited.
        newProject();
        assertEquals("Deep Blue", text(R.id.imageNameId));
        assertEquals("From the Studio lookbook", text(R.id.imageDescId));
        assertEquals("5", text(R.id.imageDemandId));
        pageLoaded();
        Drawable design = loaded(currentPage(), R.id.backgroundImageId);
        tap(currentPage());
        waitUntil("the full view", () -> showing("PhotoViewWindow"));
        // assertSame rather than assertEquals: the full view must show the very drawable the
        // carousel page loaded, not a fresh copy.
        assertSame(design, ((ImageView) view(R.id.photoViewId)).getDrawable());
        back();
        waitUntil("the chooser", () -> top() == window("DesignChooserWindow"));

        UIListView thumbnails = view(R.id.thumnailsId);
        ((CarouselView) view(R.id.imageCarouselId)).setCurrentItem(2);
        // The carousel is moved by code instead of a swipe, and the 300 ms idle lets the page
        // change reach the labels and the thumbnail selection.
        idle(300);
        assertEquals("Sunset Beach", text(R.id.imageNameId));
        // Carousel index 2 and thumbnail position 2 are the same design, so moving the carousel
        // must select that thumbnail.
        assertTrue(thumbnails.getLayoutManager().findViewByPosition(2).isSelected());
        // This is the reverse link: tapping thumbnail 3 moves the carousel, and the labels switch
        // to that design.
        tapListCell(thumbnails, 3);
        assertEquals("Night Skyline", text(R.id.imageNameId));
        assertEquals("From the City lookbook", text(R.id.imageDescId));

        // After saving, reopening the chooser from the background button must start on the saved
        // design, not on the first one.
        click(R.id.chooserSaveBtnId);
        waitUntil("the project", () -> top() == window("ProjectWindow") && !showing("LoadingWindow"));
        assertTrue(badge(R.id.backgroundBadgeId));
        click(R.id.backgroundBtnId);
        waitUntil("the chooser", () -> showing("DesignChooserWindow"));
        assertEquals("Night Skyline", text(R.id.imageNameId));
    }

    @Test
    public void theOptionsBrowseLookbooksShowRandomDesignsOrKeepTheOriginalPhoto() throws Exception
    {
        newProject();
        click(R.id.lookbookBrowseBtnId);
        waitUntil("the lookbooks", () -> showing("DesignLibraryWindow"));
        // Tapping lookbook cell 3 and then design cell 2 returns to the chooser positioned on that
        // design.
        assertEquals("the recommended lookbooks", 4, ((UIListView) view(R.id.recommendedListID)).getAdapter().getItemCount());
        tapCell(view(R.id.libraryGridId), 3);
        waitUntil("the lookbook", () -> showing("LookbookGridWindow"));
        assertEquals(6, ((GridView) view(R.id.bookGridId)).getAdapter().getCount());
        tapCell(view(R.id.bookGridId), 2);
        waitUntil("the chooser", () -> top() == window("DesignChooserWindow"));
        assertEquals("Mountain Lake", text(R.id.imageNameId));
        assertEquals("From the Nature lookbook", text(R.id.imageDescId));

        option("Show random backgrounds");
        assertEquals(20, ((UIListView) view(R.id.thumnailsId)).getAdapter().getItemCount());

        // This option leaves the chooser by itself, with no save click, and the project is left
        // without a background badge.
        option("Use the default background");
        waitUntil("the project", () -> top() == window("ProjectWindow"));
        assertFalse(badge(R.id.backgroundBadgeId));
    }

    @Test
    public void anotherProductPhotoIsMaskedAgainAndAnOwnPhotoBecomesTheBackground() throws Exception
    {
        newProject();
        // The new photo goes through masking again. The LoadingWindow check makes sure the cutout
        // being read belongs to the new 600x900 photo.
        option("Change the product photo");
        pickFromLibrary(photo(600, 900, Color.BLACK));
        waitUntil("the new cutout", () -> !showing("LoadingWindow") && currentPage() != null
                && loaded(currentPage(), R.id.foregroundImageId) != null);
        // The black photo makes the chooser offer a different first design than the blue default.
        assertEquals("the design for a black product", "Matte Black", text(R.id.imageNameId));
        Drawable cutout = loaded(currentPage(), R.id.foregroundImageId);
        assertTrue("a portrait product", cutout.getIntrinsicHeight() > cutout.getIntrinsicWidth());

        // The picked photo becomes a design of its own, with fixed labels instead of lookbook
        // text.
        option("Use my own background");
        pickFromLibrary(photo(800, 800, Color.GREEN));
        assertEquals("Your Photo", text(R.id.imageNameId));
        assertEquals("A background from your own photos", text(R.id.imageDescId));
        pageLoaded();
        click(R.id.chooserSaveBtnId);
        waitUntil("the project", () -> top() == window("ProjectWindow") && !showing("LoadingWindow"));
        assertTrue(badge(R.id.backgroundBadgeId));
    }

    @Test
    public void randomDesignsComeFromTheLookbooksThatHaveDesigns() throws Exception
    {
        // a new lookbook of the catalogue, its designs not yet added
        server.store.list("lookbooks").add(new HashMap<>(Map.of("code", "spring", "name", "Spring", "demand", 0, "lookbookDesigns", new ArrayList<>())));
        // The store is changed before newProject, so the random option runs with the empty
        // lookbook already among the choices and must still fill 20 thumbnails.
        newProject();
        option("Show random backgrounds");
        assertEquals(20, ((UIListView) view(R.id.thumnailsId)).getAdapter().getItemCount());
    }
}
