/*
 * These tests check which header cells the home list shows for each state of the user, then what
 * the lookbooks carousel and the gallery list. header reads the adapter's view types from position
 * 0 to the section title. setUserAndRestart changes the signed-up user through the back office and
 * restarts the app so that it reads the change. The carousel is found at its header index, not at
 * a fixed row.
 */
package com.beltatra;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltatra.presto.view.UIListView;
import com.beltatra.studio.biz.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J9: the home list: header cells for each state of the user, the lookbooks carousel, the gallery. */
public class HomeListTest extends AppTest
{
    /**
     * A JSON fragment for an active subscription, spliced into the body of admin/user posts.
     */
    private static final String MEMBER = "\"subscription\":{\"name\":\"Gold\",\"nextBillDate\":\"2030-01-01\",\"price\":9.99,\"status\":0}";

    /** The layouts of the home list's rows down to the section title. */
    private List<Integer> header()
    {
        RecyclerView.Adapter<?> adapter = ((UIListView) view(R.id.galleryListId)).getAdapter();
        List<Integer> cells = new ArrayList<>();
        // The loop stops once the section title has been added, so it ends the list; a fresh user
        // gives [start_new_order, lookbooks_cell, section_title].
        for (int i = 0; !cells.contains(R.layout.home_section_title); i++)
            cells.add(adapter.getItemViewType(i));
        return cells;
    }

    /** The back office sets fields of the signed-up user; the app reads them at its next start. */
    private void setUserAndRestart(String fields) throws Exception
    {
        // The first key of the store's users is the user the test signed up, since each test signs
        // up only one.
        post("admin/user", "{\"userId\":\"" + server.store.users.keySet().iterator().next() + "\"," + fields + "}");
        restart();
        // Waits until the home shows and the splash has gone after the restart.
        waitUntil("the home window", () -> showing("HomeWindow") && !showing("SplashWindow"));
    }

    private View row(UIListView list, int position)
    {
        list.scrollToPosition(position);
        idle(100);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void eachUserStateGetsItsHeaderCellAboveTheLookbooksAndTheGallery() throws Exception
    {
        startToHome();
        assertEquals(Arrays.asList(R.layout.home_start_new_order, R.layout.home_lookbooks_cell, R.layout.home_section_title), header());
        // For a user who has not signed up, the membership button leads to sign-up first.
        click(R.id.startSubscriptionId);
        waitUntil("the sign-up asked for by membership", () -> showing("SignUpWindow"));
        back();
        click(R.id.startWithPhotoId);
        waitUntil("a new project", () -> showing("IndustryChooserWindow"));
        back();

        signUp("member@example.com", "secret12");
        setUserAndRestart(MEMBER);
        assertEquals(Arrays.asList(R.layout.home_start_no_orders, R.layout.home_lookbooks_cell, R.layout.home_section_title), header());

        // With no subscription but with orders, a membership cell shows above the orders cell.
        setUserAndRestart("\"subscription\":null,\"hasOrders\":true");
        assertEquals(Arrays.asList(R.layout.home_membership_cell, R.layout.home_orders_cell, R.layout.home_lookbooks_cell,
                R.layout.home_section_title), header());

        setUserAndRestart(MEMBER);
        assertEquals(Arrays.asList(R.layout.home_orders_cell, R.layout.home_lookbooks_cell, R.layout.home_section_title), header());
    }

    @Test
    public void withMembershipOffNoCellAsksToJoin() throws Exception
    {
        // Set before the start so the app reads it at launch.
        post("admin/config", "{\"membershipEnabled\":false}");
        startToHome();
        assertEquals(Arrays.asList(R.layout.home_start_no_orders, R.layout.home_lookbooks_cell, R.layout.home_section_title), header());

        signUp("buyer@example.com", "secret12");
        setUserAndRestart("\"hasOrders\":true");
        assertEquals(Arrays.asList(R.layout.home_orders_cell, R.layout.home_lookbooks_cell, R.layout.home_section_title), header());
    }

    @Test
    public void theCarouselShowsBrowseAndEachLookbookAndTheGalleryEveryFullRowOfFeedAndDesigns()
    {
        startToHome();
        UIListView gallery = view(R.id.galleryListId);
        List<Integer> header = header();
        // Finds the carousel by the lookbooks cell's index in the header, which depends on the
        // user's state.
        UIListView carousel = row(gallery, header.indexOf(R.layout.home_lookbooks_cell)).findViewById(R.id.lookbookListViewId);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < carousel.getAdapter().getItemCount(); i++)
        {
            View cell = row(carousel, i);
            // Cell 0 is the browse cell, whose label is in a different view from the lookbook
            // cells.
            labels.add(((TextView) cell.findViewById(i == 0 ? R.id.homeOptionTextViewId : R.id.homeCarouselCellLabelId)).getText().toString());
        }
        List<String> expected = new ArrayList<>(Arrays.asList("Browse backgrounds"));
        server.store.list("lookbooks").forEach(book -> expected.add(book.get("name").toString()));
        assertEquals(expected, labels);

        // the catalogue holds far fewer than the 500 designs asked for: all of them come, in full rows of 3
        // with the feed photos
        int items = server.store.list("feed").size() + server.store.designs().size();
        // Integer division leaves out a last partial row: 10 feed photos and 12 designs make 22
        // items, so 7 rows and one item dropped; the header rows are subtracted from the count
        // first.
        assertEquals(items / 3, gallery.getAdapter().getItemCount() - header.size());
    }
}
