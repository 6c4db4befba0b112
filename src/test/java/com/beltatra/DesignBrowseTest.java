/*
 * These tests drive the app through the home gallery, the lookbooks carousel, the lookbook library
 * and grids, the design preview and the design search, and check each window against the stub
 * server's store. Each test starts with startToHome, and the helpers find rows by index in that
 * window's lists. row scrolls a position into place before reading it, titles reads the labels of
 * a grid's laid-out cells, and name turns a design's hashtag into the name the app shows. The last
 * test builds a HeaderGridView by hand to check how a tap position maps to an item past the header
 * row.
 */
package com.beltatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.beltatra.presto.view.HeaderGridView;
import com.beltatra.presto.view.ItemAdapter;
import com.beltatra.presto.view.Titlebar;
import com.beltatra.presto.view.UIListView;
import com.beltatra.studio.biz.R;
import com.beltatra.stubserver.Store;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** J10: the design preview; J11: the lookbook library, a lookbook's grid and the design search. */
public class DesignBrowseTest extends AppTest
{
    /**
     * Scrolls first because findViewByPosition returns null for a position the layout manager has
     * not laid out.
     */
    private View row(UIListView list, int position)
    {
        list.scrollToPosition(position);
        // Gives the list time to lay out the scrolled-to row before it is looked up.
        idle(100);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A cell of the home's lookbooks carousel: 0 browses, 1.. open the lookbooks. */
    private void tapCarouselCell(int position)
    {
        // Row 1 holds the carousel only while one header cell sits above it, as it does for the
        // fresh user that startToHome leaves.
        UIListView gallery = view(R.id.galleryListId);
        tap(row((UIListView) row(gallery, 1).findViewById(R.id.lookbookListViewId), position));
    }

    /** The first thumbnails of the home gallery: a feed photo, then a catalogue design. */
    private void tapGalleryThumbnail(int id)
    {
        UIListView gallery = view(R.id.galleryListId);
        // Rows 0 to 2 are the header cells of a fresh user, so row 3 is the first row of gallery
        // thumbnails.
        tap(row(gallery, 3).findViewById(id));
        waitUntil("the design preview", () -> showing("DesignPreviewWindow"));
    }

    /** The titles that the cells of a grid show. */
    private List<String> titles(int gridId, int titleId)
    {
        GridView grid = view(gridId);
        List<String> titles = new ArrayList<>();
        // Covers only the grid's current children, the laid-out cells, and not every item of its
        // adapter.
        for (int i = 0; i < grid.getChildCount(); i++)
            titles.add(((TextView) grid.getChildAt(i).findViewById(titleId)).getText().toString());
        return titles;
    }

    private String title()
    {
        return ((Titlebar) view(R.id.titlebarId)).getTitle();
    }

    private static String name(Map<String, Object> design)
    {
        // Puts a space wherever a lowercase letter meets an uppercase one, so "GreenForest"
        // becomes "Green Forest", the form the preview and the grids show.
        return design.get("hashtag").toString().replaceAll("(?<=[a-z])(?=[A-Z])", " ");
    }

    private List<String> search(String text)
    {
        type(R.id.searchTextId, text);
        // Lets the app run the search and fill the grid before its titles are read.
        idle(700);
        return titles(R.id.searchGridId, R.id.designTitleId);
    }

    @Test
    public void aGalleryTapPreviewsTheItemWhoseSearchFindsItAndChooseStartsAProject()
    {
        startToHome();
        tapGalleryThumbnail(R.id.orderThumbnail1Id);
        // the newest photo of the feed comes first
        Map<String, Object> newest = server.store.list("feed").stream()
                .max((a, b) -> Double.compare(Store.number(a.get("photoId")), Store.number(b.get("photoId")))).get();
        assertEquals("Request: " + newest.get("requestComment"), text(R.id.requestComment));
        back();

        tapGalleryThumbnail(R.id.orderThumbnail2Id);
        String name = text(R.id.designNameId);
        // Finds the store design whose derived name matches the preview; get() fails the test if
        // none does.
        Map<String, Object> design = server.store.designs().stream().filter(d -> name(d).equals(name)).findFirst().get();
        assertEquals(design.get("demand").toString(), text(R.id.demandId));
        assertEquals("Background: " + name, text(R.id.requestComment));

        click(R.id.searchBtnId);
        waitUntil("the search", () -> showing("DesignSearchWindow"));
        idle(700);
        // Opening the search from a preview fills the search box with that design's name.
        assertEquals(name, text(R.id.searchTextId));
        assertTrue(titles(R.id.searchGridId, R.id.designTitleId).contains(name));
        back();

        click(R.id.descriptionId);
        waitUntil("the design's lookbook", () -> showing("LookbookGridWindow"));
        assertTrue(titles(R.id.bookGridId, R.id.designTitleId).contains(name));
        back();

        click(R.id.chooseBtnId);
        waitUntil("a new project for the design", () -> showing("IndustryChooserWindow"));
    }

    @Test
    public void theCarouselOpensTheLibraryOfAllLookbooksAndEachLookbookItsDesignsWhoseTapPreviewsThem()
    {
        startToHome();
        List<Map<String, Object>> lookbooks = server.store.list("lookbooks");
        tapCarouselCell(0);
        waitUntil("the library", () -> showing("DesignLibraryWindow"));
        List<String> names = new ArrayList<>();
        lookbooks.forEach(book -> names.add(book.get("name").toString()));
        assertEquals(names, titles(R.id.libraryGridId, R.id.bookTitleId));

        tapItem(view(R.id.libraryGridId), 1);
        waitUntil("the lookbook", () -> showing("LookbookGridWindow"));
        assertEquals(names.get(1), title());
        @SuppressWarnings("unchecked")
        Map<String, Object> first = ((List<Map<String, Object>>) lookbooks.get(1).get("lookbookDesigns")).get(0);
        assertEquals(name(first), titles(R.id.bookGridId, R.id.designTitleId).get(0));
        tapItem(view(R.id.bookGridId), 0);
        waitUntil("the design preview", () -> showing("DesignPreviewWindow"));
        assertEquals(name(first), text(R.id.designNameId));

        // Three backs close the preview, the lookbook and the library, in that order, to return to
        // the home.
        back();
        back();
        back();
        // Cell 0 of the carousel opens the library, so cell 1 is the first lookbook.
        tapCarouselCell(1);
        waitUntil("the first lookbook", () -> showing("LookbookGridWindow"));
        assertEquals(names.get(0), title());
    }

    @Test
    public void theSearchFindsDesignsByTitleOrKeywordFromThreeLettersAndClearsBelow()
    {
        startToHome();
        tapCarouselCell(0);
        waitUntil("the library", () -> showing("DesignLibraryWindow"));
        click(R.id.searchBtnId);
        waitUntil("the search", () -> showing("DesignSearchWindow"));
        assertEquals(Arrays.asList("Green Forest"), search("Forest"));
        // Shows that the match ignores case: "beach" finds "Sunset Beach".
        assertEquals(Arrays.asList("Sunset Beach"), search("beach"));
        // A two-letter query leaves the grid empty.
        assertEquals(Arrays.asList(), search("be"));
        // Typing the same query again after the clear brings the result back.
        assertEquals("the same query again", Arrays.asList("Sunset Beach"), search("beach"));
        // Both matches come back in this order, so index 1 below is "Snowy Peaks".
        assertEquals(Arrays.asList("Mountain Lake", "Snowy Peaks"), search("mountain"));

        tapItem(view(R.id.searchGridId), 1);
        waitUntil("the design preview", () -> showing("DesignPreviewWindow"));
        assertEquals("Snowy Peaks", text(R.id.designNameId));
    }

    @Test
    public void aHeaderGridOfThreeColumnsHearsItsChangesAndBindsTheTappedItem()
    {
        startToHome();
        List<Integer> tapped = new ArrayList<>();
        HeaderGridView grid = new HeaderGridView(activity);
        grid.setNumColumns(3);
        grid.addHeaderView(new TextView(activity));
        grid.setDataProvider(new ItemAdapter()
        {
            public int getCount() { return 5; }
            public int getItemViewType(int position) { return 0; }
            public View getView(ViewGroup parent, View cell, int position) { return cell != null ? cell : new TextView(activity); }
            public void onItemTapped(View cell, int position) { tapped.add(position); }
        });
        // The grid is measured and laid out at 300 by 600 so that it has child cells that tapItem
        // can reach.
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 300, 600);
        // Tells the grid about the header added above before the tap.
        grid.notifyHeadersChanged();
        // the header fills the first row of three cells: the fifth cell is item 1
        tapItem(grid, 4);
        assertEquals(Arrays.asList(1), tapped);
    }
}
