package com.beltatra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.beltatra.presto.view.UIListView;
import com.beltatra.studio.biz.R;
import com.beltatra.stubserver.Json;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * What the order tests share: a signed-up user whose orders the back office places and moves as the designer
 * does, and the order list and detail reached from the menu.
 */
public abstract class OrderTestBase extends AppTest
{
    protected String userId;

    /** Signs a user up from home (the menu stays open); the user has allowed the app to save photos. */
    protected void signedUp()
    {
        startToHome();
        signUp("ann@example.com", "secret12");
        userId = server.store.users.keySet().iterator().next();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The back office places an order of a photo for the user, with these more fields (JSON members); its id. */
    protected String placeOrder(String fields) throws Exception
    {
        return Json.parseObject(post("admin/order", "{\"userId\":\"" + userId + "\"" + fields + "}")).get("id").toString();
    }

    /** The designer's move on the order: complete, question or warn, with a message or none. */
    protected void designer(String orderId, String move, String message) throws Exception
    {
        post("admin/order/" + orderId + "/" + move, message == null ? "{}" : "{\"message\":\"" + message + "\"}");
    }

    protected Map<String, Object> order(String id)
    {
        return server.store.orders.get(id);
    }

    @SuppressWarnings("unchecked")
    protected int latestPhoto(String orderId)
    {
        List<Object> photos = (List<Object>) order(orderId).get("photos");
        return (Integer) photos.get(photos.size() - 1);
    }

    /** The row at that position of a list on screen, scrolled into view. */
    protected View row(int listId, int position)
    {
        UIListView list = view(listId);
        list.scrollToPosition(position);
        idle(100);
        return list.getLayoutManager().findViewByPosition(position);
    }

    protected String status(int position)
    {
        return ((TextView) row(R.id.ordersListId, position).findViewById(R.id.orderStatusId)).getText().toString();
    }

    /** The order list from the open side menu. */
    protected void openOrderList()
    {
        tapMenuRow("My Orders");
        waitUntil("the order list", () -> showing("OrderListWindow") && !showing("LoadingWindow"));
    }

    /** The newest order, just completed, as the app offers it when the list loads: the ready prompt's "View photo". */
    protected void openCompletedOrder()
    {
        openOrderList();
        waitUntil("the ready prompt", () -> alertText() != null);
        assertEquals("Your latest order has been completed. Would you like to see it now?", alertText());
        tapButton("View photo");
        waitUntil("the order detail", () -> showing("OrderDetailWindow") && !showing("LoadingWindow"));
    }

    /** A choice of the order detail's options. */
    protected void option(String label)
    {
        click(R.id.optionsBtnId);
        tapButton(label);
    }

    /** What the server answers to a GET of that URL, as another client sees it. */
    protected static byte[] get(String url) throws Exception
    {
        HttpsURLConnection http = (HttpsURLConnection) new URL(url).openConnection();
        try (InputStream in = http.getInputStream())
        {
            return in.readAllBytes();
        }
    }
}
