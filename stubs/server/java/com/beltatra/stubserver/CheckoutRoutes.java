// Part of the stub server (stubs/server), the replacement of the app's backend: checkout. The editors a user can
// choose, invoices priced from the data file's price list (bundle and item prices), the order photo's upload, and
// the order placed for a kept invoice. An invoice's discount is, in this order: a free order while the user has
// some left (config freeOrdersRemaining, then per user), a promo code of the data file, the setup promotion on a
// user's first order, the homeinfo promo after it. Credits pay what is left; a card pays the rest with a fee.
// Discount kinds are the app's discount types: 1 dollars off, 2 percent off, 3 fixed price, 4 free.
package com.beltatra.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.beltatra.stubserver.Store.map;
import static com.beltatra.stubserver.Store.number;

public class CheckoutRoutes
{
    private final Store store;

    CheckoutRoutes(StubServer server)
    {
        store = server.store;
        server.route("GET", "api/editors", this::editors);
        server.route("POST", "api/invoice", this::invoice);
        server.route("POST", "api/upload", this::upload);
        server.route("POST", "api/createorder", this::createorder);
    }

    /** The free orders the user has left. */
    static int freeOrders(Store store, Map<String, Object> user)
    {
        return (int) number(user.containsKey("freeOrdersRemaining") ? user.get("freeOrdersRemaining") : store.config.get("freeOrdersRemaining"));
    }

    static double cents(double amount)
    {
        return Math.round(amount * 100) / 100.0;
    }

    private static double discount(Object kind, Object value, double price)
    {
        int type = (int) number(kind);
        double off = type == 1 ? number(value) : type == 2 ? price * number(value) / 100 : type == 3 ? price - number(value) : type == 4 ? price : 0;
        return cents(Math.max(0, Math.min(price, off)));
    }

    /** The user's previous choices (the designers of their orders, latest first) and the service's editors. */
    private void editors(Exchange x)
    {
        store.user(x.arg(0));
        List<Map<String, Object>> choice = new ArrayList<>();
        for (Map<String, Object> order : store.orders.values())
            for (Map<String, Object> editor : store.list("editors"))
                if (order.get("userId").equals(x.arg(0)) && editor.get("email").equals(order.get("designer")))
                {
                    choice.remove(editor);
                    choice.add(0, editor);
                }
        x.json(map("choice", choice, "recent", store.list("editors")));
    }

    @SuppressWarnings("unchecked")
    private void invoice(Exchange x)
    {
        Map<String, Object> user = store.user(x.arg(0));
        Map<String, Object> request = x.json();
        Map<String, Object> prices = (Map<String, Object>) store.catalogue.get("prices");
        Map<String, Object> items = (Map<String, Object>) prices.get("items");
        boolean revision = number(request.get("type")) == 2;
        Map<String, Object> bundle = (Map<String, Object>) ((Map<String, Object>) prices.get("bundles")).get(request.get("bundleId"));
        if (!revision && bundle == null)
        {
            x.json(map("error", "Unknown bundle " + request.get("bundleId")));
            return;
        }
        double price = revision ? 0 : number(bundle.get("price"));
        for (Map<String, Object> option : (List<Map<String, Object>>) request.get("editOptions"))
        {
            if (!items.containsKey(option.get("code")))
            {
                x.json(map("error", "Unknown item " + option.get("code")));
                return;
            }
            price += number(items.get(option.get("code"))) * (option.containsKey("count") ? number(option.get("count")) : 1);
        }
        price = cents(price);

        Object code = request.get("promoCode");
        Map<String, Object> promo = code == null ? null : ((Map<String, Map<String, Object>>) store.catalogue.get("promoCodes")).get(code.toString().toUpperCase(Locale.US));
        Map<String, Object> promotion = (Map<String, Object>) store.config.get("promotion");
        Map<String, Object> promoInfo = (Map<String, Object>) store.config.get("promoInfo");
        boolean freeOrder = !revision && freeOrders(store, user) > 0;
        double discount = 0;
        if (freeOrder)
            discount = price;
        else if (promo != null)
            discount = discount(promo.get("type"), promo.get("value"), price);
        else if (!revision && !Boolean.TRUE.equals(user.get("hasOrders")))
        {
            int kind = (int) number(promotion.get("type"));
            discount = discount(kind == 1 ? (number(promotion.get("couponType")) == 1 ? 2 : 1) : kind == 2 ? 4 : kind, promotion.get("value"), price);
        }
        else if (!revision && promoInfo != null && Boolean.TRUE.equals(promoInfo.get("availablePromo")))
            discount = discount(promoInfo.get("type"), promoInfo.get("value"), price);
        double useCredits = cents(Math.min(number(user.get("credits")), price - discount));
        double due = cents(price - discount - useCredits);
        double fee = due > 0 ? number(prices.get("processingFee")) : 0;

        int invoiceId = store.newId();
        Map<String, Object> invoice = map("invoiceId", invoiceId, "orderCount", 1,
                "orderETA", (int) number(revision ? prices.get("revisionEtaHours") : bundle.get("etaHours")) * 3600,
                "productName", revision ? "Revision" : bundle.get("name"),
                "promoMessage", promo != null && !freeOrder ? String.format(Locale.US, "$%.2f with code %s", discount, code) : null,
                "redeemCouponMessage", code != null && promo == null ? "The promo code " + code + " does not exist or has expired." : null,
                "trackingOrderType", revision ? "revision" : request.get("bundleId"),
                "delayWarningMessage", store.config.get("delayWarningMessage"),
                "availableCredits", user.get("credits"), "useCredits", useCredits, "discountCredits", discount,
                "processingFee", fee, "productPrice", price, "totalAmount", cents(due + fee),
                "couponRedeemed", promo != null && !freeOrder, "freeTrial", freeOrder);
        Map<String, Object> kept = new LinkedHashMap<>(invoice);
        kept.putAll(map("userId", x.arg(0), "type", (int) number(request.get("type")), "bundleId", request.get("bundleId"),
                "editOptions", request.get("editOptions"), "promoCode", code));
        store.invoices.put(invoiceId, kept);
        x.json(invoice);
    }

    /** The order photo: kept under a new photo id, in the folder given or a new one of that id. */
    private void upload(Exchange x)
    {
        Map<String, Object> parts = x.parts();
        Map<String, Object> body = Json.parseObject((String) parts.get("body"));
        store.user(body.get("userId").toString());
        int photoId = store.newId();
        store.photos.put(photoId, (byte[]) parts.get("file"));
        x.json(map("photoId", photoId, "folderId", body.get("folderId") != null ? body.get("folderId") : photoId));
    }

    private void createorder(Exchange x)
    {
        Map<String, Object> request = x.json();
        String userId = request.get("userId").toString();
        Map<String, Object> user = store.user(userId);
        Map<String, Object> invoice = store.invoices.get((int) number(request.get("invoiceId")));
        int photoId = (int) number(request.get("photoId"));
        if (invoice == null || !invoice.get("userId").equals(userId) || number(invoice.get("type")) != 0 || invoice.get("orderId") != null)
        {
            x.json(map("error", "This invoice is not valid for a new order."));
            return;
        }
        if (!store.photos.containsKey(photoId))
        {
            x.json(map("error", "The photo was not uploaded."));
            return;
        }
        double total = number(invoice.get("totalAmount"));
        if (total > 0 && !PaymentRoutes.charge(store, request.get("token"), total, userId, "invoice " + invoice.get("invoiceId")))
        {
            x.json(map("error", "The payment was not accepted."));
            return;
        }
        user.put("credits", cents(number(user.get("credits")) - number(invoice.get("useCredits"))));
        if (Boolean.TRUE.equals(invoice.get("freeTrial")))
            user.put("freeOrdersRemaining", freeOrders(store, user) - 1);
        if (total > 0)
            user.put("payCount", (int) number(user.get("payCount")) + 1);
        Map<String, Object> order = OrderRoutes.place(store, userId, photoId, map("invoiceId", invoice.get("invoiceId"),
                "bundleId", invoice.get("bundleId"), "editRequest", request.get("editRequest"),
                "designer", request.get("designer"), "token", request.get("token"),
                "referenceCount", request.get("referenceCount"), "businessParams", request.get("businessParams"),
                "preview", request.get("photo")));
        invoice.put("orderId", order.get("id"));
        long placed = store.orders.values().stream().filter(o -> o.get("userId").equals(userId)).count();
        x.json(map("orderId", order.get("id"), "category", order.get("category"), "description", order.get("title"),
                "orderPlaced", placed, "availableCredits", user.get("credits")));
    }
}
