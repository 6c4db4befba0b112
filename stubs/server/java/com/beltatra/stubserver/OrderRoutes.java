// Part of the stub server (stubs/server), the replacement of the app's backend: a user's orders. place() keeps a new
// order as checkout places it; the back office then moves it through its statuses.
package com.beltatra.stubserver;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.beltatra.stubserver.Store.map;

public class OrderRoutes
{
    private final Store store;

    OrderRoutes(StubServer server)
    {
        store = server.store;
        server.route("GET", "api/listorders", this::listorders);
        server.route("POST", "api/reference", this::reference);
    }

    /**
     * Keeps a new order of the user for an uploaded photo (status 0, created), with what it was placed with
     * (invoiceId, editRequest, designer, ...), and gives it. Its photos are the ids of its photo and its revisions,
     * the latest last.
     */
    static Map<String, Object> place(Store store, String userId, int photoId, Map<String, Object> placedWith)
    {
        String id = String.valueOf(store.newId());
        List<Object> photos = new ArrayList<>();
        photos.add(photoId);
        Map<String, Object> order = map("id", id, "userId", userId, "title", "Order " + id,
                "createDate", LocalDate.now().toString(), "status", 0, "misorder", false, "messageType", 0,
                "warnMessage", false, "photos", photos, "folderId", photoId, "message", "", "messageStatus", 0,
                "remainingReedit", 1, "reeditPrice", 4.99, "category", "product");
        order.putAll(placedWith);
        store.orders.put(id, order);
        store.user(userId).put("hasOrders", true);
        return order;
    }

    /** The user's orders, newest first, each with the Base64 URL of its latest photo's preview as its thumb. */
    @SuppressWarnings("unchecked")
    private void listorders(Exchange x)
    {
        List<Map<String, Object>> orders = new ArrayList<>();
        for (Map<String, Object> order : store.orders.values())
            if (order.get("userId").equals(x.arg(0)))
            {
                List<Object> photos = (List<Object>) order.get("photos");
                String thumb = store.server.base + "img/orders/" + photos.get(photos.size() - 1) + "/edit/preview";
                orders.add(0, map("id", order.get("id"), "title", order.get("title"), "createDate", order.get("createDate"),
                        "status", order.get("status"), "misorder", order.get("misorder"),
                        "messageType", order.get("messageType"), "warnMessage", order.get("warnMessage"),
                        "thumb", Base64.getEncoder().encodeToString(thumb.getBytes(StandardCharsets.UTF_8))));
            }
        x.json(map("orders", orders));
    }

    /** A request attachment of the user's order: its photo kept, by the order's annotation index. */
    @SuppressWarnings("unchecked")
    private void reference(Exchange x)
    {
        Map<String, Object> parts = x.parts();
        Map<String, Object> body = Json.parseObject((String) parts.get("body"));
        Map<String, Object> order = store.orders.get(body.get("orderId").toString());
        if (order == null || !order.get("userId").equals(body.get("userId").toString()))
        {
            x.fail(404);
            return;
        }
        int photoId = store.newId();
        store.photos.put(photoId, (byte[]) parts.get("file"));
        ((Map<String, Object>) order.computeIfAbsent("attachments", k -> new LinkedHashMap<>()))
                .put(body.get("annotationIndex").toString(), photoId);
        x.json(map());
    }
}
