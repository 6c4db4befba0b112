/*
 * Tests the order list. Orders appear newest first with their status text, question and warning
 * markers, and a banner counting the orders that need attention. Tapping an order that is not
 * ready shows its status, and a refresh after a designer's move updates a row. The home carousel
 * shows a new-order cell, five orders and a view-all cell, and view all lists every order. With no
 * orders, the list offers to start a project.
 */
package com.beltatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.view.UIListView;
import com.beltatra.studio.biz.R;

import org.junit.Test;

import java.lang.reflect.Field;

/** J24: the order list from the menu and the home carousel: statuses, markers, the attention banner, refresh, the empty state. */
public class OrderListTest extends OrderTestBase
{
    /**
     * A row counts as marked when that marker view inside it is visible.
     */
    private boolean marked(int position, int markerId)
    {
        return row(R.id.ordersListId, position).findViewById(markerId).getVisibility() == View.VISIBLE;
    }

    /** The user's pull on the list: the refresh layout hands it to the listener that the app set. */
    private void pullToRefresh() throws Exception
    {
        // Reads SwipeRefreshLayout's private mListener field by reflection and calls its
        // onRefresh, as a finished pull would, without simulating the gesture. If the field is not
        // there, getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view(R.id.swipeRefreshId))).onRefresh();
    }

    @Test
    public void theMenuListsTheOrdersNewestFirstWithTheirStatusesMarkersAndTheAttentionBanner() throws Exception
    {
        signedUp();
        // The orders are placed warned, then asked, then created, so newest first puts created at
        // 0, asked at 1 and warned at 2.
        String warned = placeOrder("");
        designer(warned, "complete", null);
        designer(warned, "warn", "The logo was cut off");
        String asked = placeOrder("");
        designer(asked, "question", "Which side is the front?");
        String created = placeOrder("");
        openOrderList();
        assertEquals("1 order needs your attention", text(R.id.ordersTextId));
        assertEquals("Order #" + created, ((TextView) row(R.id.ordersListId, 0).findViewById(R.id.orderId)).getText().toString());
        assertEquals("Created", status(0));
        assertEquals("Question from your editor", status(1));
        assertEquals("Completed", status(2));
        assertFalse(marked(0, R.id.questionId) || marked(0, R.id.warningId));
        assertTrue(marked(1, R.id.questionId));
        assertTrue(marked(2, R.id.warningId));

        tap(row(R.id.ordersListId, 0));
        // Tapping an order that is not ready shows its status in an alert instead of opening the
        // detail.
        assertEquals("an order not ready tells its status", "We have received your order. An editor will start on it shortly.", alertText());
        tapButton("OK");

        // The question order is moved to complete on the server, and the refresh then shows it as
        // Completed without its question marker.
        designer(asked, "complete", null);
        pullToRefresh();
        waitUntil("the refreshed list", () -> status(1).equals("Completed"));
        assertFalse(marked(1, R.id.questionId));
    }

    @Test
    public void theHomeCarouselShowsFiveOrdersAndItsViewAllListsThemAll() throws Exception
    {
        signedUp();
        // Six orders are placed, one more than the carousel shows.
        for (int i = 0; i < 6; i++)
            placeOrder("");
        restart();
        waitUntil("the home window", () -> showing("HomeWindow") && !showing("SplashWindow"));
        UIListView carousel = view(R.id.ordersListViewId);
        // The carousel first holds a single cell, so a count above 1 means the orders have
        // arrived.
        waitUntil("the orders in the carousel", () -> carousel.getAdapter().getItemCount() > 1);
        // 1 new-order cell plus 5 orders plus 1 view-all cell makes 7.
        assertEquals("new order, five orders, view all", 7, carousel.getAdapter().getItemCount());
        UIImageView thumbnail = row(R.id.ordersListViewId, 1).findViewById(R.id.homeCarouselCellImageId);
        waitUntil("the thumbnail in its square carousel size", () -> thumbnail.getDrawable() != UIImageView.getPlaceholder());
        // The carousel thumbnail is loaded at 300 by 300.
        assertEquals(300, thumbnail.getDrawable().getIntrinsicWidth());
        assertEquals(300, thumbnail.getDrawable().getIntrinsicHeight());

        // Position 6 is the last cell, view all, which opens the full list with all 6 orders.
        tap(row(R.id.ordersListViewId, 6));
        waitUntil("the order list", () -> showing("OrderListWindow") && !showing("LoadingWindow"));
        assertEquals(6, ((UIListView) view(R.id.ordersListId)).getAdapter().getItemCount());
    }

    @Test
    public void withNoOrdersTheListOffersToStartAProject()
    {
        signedUp();
        openOrderList();
        // With no orders, the empty state shows in place of the list, and its button starts a new
        // project.
        assertTrue(view(R.id.orderlistEmptyId).isShown());
        assertFalse(view(R.id.ordersListId).isShown());
        click(R.id.getStartedBtnId);
        waitUntil("a new project", () -> showing("IndustryChooserWindow"));
    }
}
