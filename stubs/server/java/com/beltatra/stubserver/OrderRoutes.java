// Part of the stub server (stubs/server), the replacement of the app's backend: a user's orders. place() keeps a new
// order as checkout places it; the back office then moves it through its statuses, as the designer does:
//   POST admin/order  {"userId": id, key: value, ...}  places an order of a generated photo, with those fields
//   POST admin/order/{orderId}/complete  {"message"?: text}  the designer's edit of its latest photo (status 3),
//                                        with a note (a NORMAL message) when given
//   POST admin/order/{orderId}/question  {"message": text}  asks the user (status 14, a QUESTION message)
//   POST admin/order/{orderId}/warn      {"message": text}  warns the user (a WARNING message)
// Order images live under imgBaseUrl (img/orders/): {photoId}/edit|original/preview|full|fullsigned|custom/{w}/{h}.
// A photo's edit is the photo of that id, its original the photo the order was placed with.
package com.beltatra.stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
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
        server.route("GET", "api/orderdetail", this::orderdetail);
        server.route("POST", "api/ratephoto", this::ratephoto);
        server.route("POST", "api/messageread", this::messageread);
        server.route("POST", "api/messageanswer", this::messageanswer);
        server.route("POST", "api/reedit", this::reedit);
        server.route("POST", "api/reference", this::reference);
        server.route("GET", "img/orders", this::image);
        server.route("POST", "admin/order", this::admin);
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

    /** The order of that id if it is the user's, else null. Ids come as text or numbers. */
    private Map<String, Object> order(Object userId, Object orderId)
    {
        Map<String, Object> order = store.orders.get(id(orderId));
        return order != null && order.get("userId").equals(id(userId)) ? order : null;
    }

    private static String id(Object value)
    {
        return value instanceof Number ? String.valueOf(((Number) value).longValue()) : String.valueOf(value);
    }

    /** The message that waits for the user in their newest order that has one (homeinfo's messageInfo), or null. */
    static Map<String, Object> messageInfo(Store store, String userId)
    {
        Map<String, Object> info = null;
        for (Map<String, Object> order : store.orders.values())
            if (order.get("userId").equals(userId) && !order.get("message").toString().isEmpty()
                    && (int) Store.number(order.get("messageStatus")) != 1)
                info = map("messageType", order.get("messageType"));
        return info;
    }

    /** api/orderdetail/{userId}/{orderId} */
    private void orderdetail(Exchange x)
    {
        Map<String, Object> order = order(x.arg(0), x.arg(1));
        if (order == null)
        {
            x.fail(404);
            return;
        }
        x.json(map("category", order.get("category"), "description", order.get("title"), "folderId", order.get("folderId"),
                "message", order.get("message"), "messageStatus", order.get("messageStatus"),
                "messageType", order.get("messageType"), "misorderStatus", order.get("misorder"),
                "reeditPrice", order.get("reeditPrice"), "remainingReedit", order.get("remainingReedit"),
                "photos", order.get("photos")));
    }

    /** A rating of the order's photo: {"userId", "orderId", "photoId", "score", "feedback"}. */
    @SuppressWarnings("unchecked")
    private void ratephoto(Exchange x)
    {
        Map<String, Object> request = x.json();
        Map<String, Object> order = order(request.get("userId"), request.get("orderId"));
        int score = (int) Store.number(request.get("score"));
        if (order == null || score < 1 || score > 5)
        {
            x.json(map("error", "This rating can't be kept."));
            return;
        }
        ((List<Object>) order.computeIfAbsent("ratings", k -> new ArrayList<>())).add(map("photoId", id(request.get("photoId")),
                "score", score, "feedback", request.get("feedback")));
        x.json(map());
    }

    /** api/messageread/{userId}/{orderId}: the user has read the order's message. */
    private void messageread(Exchange x)
    {
        Map<String, Object> order = order(x.arg(0), x.arg(1));
        if (order == null)
        {
            x.fail(404);
            return;
        }
        order.put("messageStatus", 1);
        x.json(map());
    }

    /** The user's answer to the designer's question: the message is answered and the work goes on. */
    private void messageanswer(Exchange x)
    {
        Map<String, Object> request = x.json();
        Map<String, Object> order = order(request.get("userId"), request.get("orderId"));
        if (order == null || (int) Store.number(order.get("messageType")) != 2)
        {
            x.fail(404);
            return;
        }
        order.put("answer", request.get("answer"));
        order.put("messageStatus", 1);
        order.put("status", 2);
        x.json(map());
    }

    /**
     * A revision of the order, with the request's comments and its original photo; the order goes to status 5.
     * Free while re-edits remain (one is used); after that it takes the user's unused revision invoice, paid with
     * its credits and, for a total above 0, the payment nonce. Answers the user's credits.
     */
    @SuppressWarnings("unchecked")
    private void reedit(Exchange x)
    {
        Map<String, Object> request = x.json();
        Map<String, Object> order = order(request.get("userId"), request.get("orderId"));
        if (order == null)
        {
            x.json(map("error", "There is no such order."));
            return;
        }
        int remaining = (int) Store.number(order.get("remainingReedit"));
        Map<String, Object> user = store.user(id(request.get("userId")));
        if (remaining > 0)
            order.put("remainingReedit", remaining - 1);
        else
        {
            Map<String, Object> invoice = store.invoices.get((int) Store.number(request.get("invoiceId")));
            if (invoice == null || !invoice.get("userId").equals(user.get("userId")) || Store.number(invoice.get("type")) != 2
                    || invoice.get("orderId") != null)
            {
                x.json(map("error", "There are no revisions left for this order."));
                return;
            }
            double total = Store.number(invoice.get("totalAmount"));
            if (total > 0 && !PaymentRoutes.charge(store, request.get("payToken"), total, id(user.get("userId")), "revision of " + order.get("id")))
            {
                x.json(map("error", "The payment was not accepted."));
                return;
            }
            user.put("credits", CheckoutRoutes.cents(Store.number(user.get("credits")) - Store.number(invoice.get("useCredits"))));
            invoice.put("orderId", order.get("id"));
        }
        int photoId = store.newId();
        store.photos.put(photoId, Base64.getMimeDecoder().decode(request.get("photo").toString()));
        ((List<Object>) order.computeIfAbsent("revisions", k -> new ArrayList<>())).add(map("invoiceId", request.get("invoiceId"),
                "reeditList", request.get("reeditList"), "refPhotoCount", request.get("refPhotoCount"), "photoId", photoId));
        order.put("status", 5);
        x.json(map("credits", user.get("credits")));
    }

    /**
     * An attachment (reference photo) of an order, as checkout and revisions upload them: a "body" part
     * {"userId", "orderId", "annotationIndex"} and a "file" part. Kept in the order's attachments by index.
     */
    @SuppressWarnings("unchecked")
    private void reference(Exchange x)
    {
        Map<String, Object> parts = x.parts();
        Map<String, Object> body = Json.parseObject(parts.get("body").toString());
        Map<String, Object> order = order(body.get("userId"), body.get("orderId"));
        if (order == null || !(parts.get("file") instanceof byte[]))
        {
            x.fail(404);
            return;
        }
        int photoId = store.newId();
        store.photos.put(photoId, (byte[]) parts.get("file"));
        ((Map<String, Object>) order.computeIfAbsent("attachments", k -> map())).put(id(body.get("annotationIndex")), photoId);
        x.json(map("photoId", photoId));
    }

    /** img/orders/{photoId}/{edit|original}/{preview|full|fullsigned|custom/{w}/{h}} */
    @SuppressWarnings("unchecked")
    private void image(Exchange x) throws IOException
    {
        int photoId = Integer.parseInt(x.arg(0));
        Map<String, Object> order = null;
        for (Map<String, Object> each : store.orders.values())
            if (((List<Object>) each.get("photos")).contains(photoId))
                order = each;
        byte[] bytes = store.photos.get(order != null && "original".equals(x.arg(1))
                ? ((List<Object>) order.get("photos")).get(0) : photoId);
        if (bytes == null)
        {
            x.fail(404);
            return;
        }
        if ("full".equals(x.arg(2)))
        {
            x.image(bytes, "image/jpeg");
            return;
        }
        BufferedImage image = Images.read(bytes);
        if ("fullsigned".equals(x.arg(2)) && order != null)
            image = signed(image, store.user(order.get("userId").toString()));
        else if ("preview".equals(x.arg(2)) && image.getWidth() > 1024)
            image = scaled(image, 1024, image.getHeight() * 1024 / image.getWidth());
        else if ("custom".equals(x.arg(2)))
            image = scaled(image, Integer.parseInt(x.arg(3)), Integer.parseInt(x.arg(4)));
        x.image(Images.encode(image, "jpg"), "image/jpeg");
    }

    private static BufferedImage scaled(BufferedImage image, int width, int height)
    {
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        return scaled;
    }

    /** The designer's edit: a brighter copy in a white frame. */
    private static BufferedImage retouched(BufferedImage image)
    {
        BufferedImage edit = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        new RescaleOp(1.2f, 40f, null).filter(scaled(image, image.getWidth(), image.getHeight()), edit);
        Graphics2D g = edit.createGraphics();
        int frame = Math.max(4, image.getWidth() / 25);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, edit.getWidth(), frame);
        g.fillRect(0, edit.getHeight() - frame, edit.getWidth(), frame);
        g.fillRect(0, 0, frame, edit.getHeight());
        g.fillRect(edit.getWidth() - frame, 0, frame, edit.getHeight());
        g.dispose();
        return edit;
    }

    /** The full photo with the user's signature text in its lower right corner and their logo (a badge) when set. */
    private static BufferedImage signed(BufferedImage image, Map<String, Object> user)
    {
        BufferedImage signed = scaled(image, image.getWidth(), image.getHeight());
        Graphics2D g = signed.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        int size = Math.max(12, image.getWidth() / 30);
        String signature = user.get("signature") == null ? "" : user.get("signature").toString();
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
        int x = image.getWidth() - g.getFontMetrics().stringWidth(signature) - size;
        g.setColor(Color.BLACK);
        g.drawString(signature, x + 2, image.getHeight() - size + 2);
        g.setColor(Color.WHITE);
        g.drawString(signature, x, image.getHeight() - size);
        if (Boolean.TRUE.equals(user.get("useLogo")))
        {
            g.setColor(new Color(0xE8, 0x6A, 0x10));
            g.fillOval(size, image.getHeight() - 3 * size, 2 * size, 2 * size);
            g.setColor(Color.WHITE);
            g.drawString("B", size + size * 2 / 3, image.getHeight() - size * 3 / 2);
        }
        g.dispose();
        return signed;
    }

    /** The back office: places an order for a user, or moves one as the designer does (see the top of this file). */
    @SuppressWarnings("unchecked")
    private void admin(Exchange x) throws IOException
    {
        Map<String, Object> request = x.json();
        if (x.arg(0) == null)
        {
            int photoId = store.newId();
            store.photos.put(photoId, Images.placeholder(1200, 900, "Photo " + photoId));
            x.json(place(store, request.remove("userId").toString(), photoId, request));
            return;
        }
        Map<String, Object> order = store.orders.get(x.arg(0));
        Object message = request.get("message");
        switch (x.arg(1))
        {
            case "complete":
                List<Object> photos = (List<Object>) order.get("photos");
                int editId = store.newId();
                store.photos.put(editId, Images.encode(retouched(Images.read(store.photos.get(photos.get(photos.size() - 1)))), "jpg"));
                photos.add(editId);
                order.putAll(map("status", 3, "messageType", 0, "warnMessage", false,
                        "message", message == null ? "" : message, "messageStatus", 0));
                break;
            case "question":
                order.putAll(map("status", 14, "messageType", 2, "message", message, "messageStatus", 0));
                break;
            case "warn":
                order.putAll(map("messageType", 1, "warnMessage", true, "message", message, "messageStatus", 0));
                break;
            default:
                x.fail(404);
                return;
        }
        x.json(order);
    }
}
