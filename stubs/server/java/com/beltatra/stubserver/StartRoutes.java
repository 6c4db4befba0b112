// Part of the stub server (stubs/server), the replacement of the app's backend: what the app's start uses:
// setup, the lookbook catalogue, the feed, homeinfo, and the catalogue and feed images.
package com.beltatra.stubserver;

import java.util.Map;

import static com.beltatra.stubserver.Store.map;

/**
 * Registers the start-up routes against the shared Store and answers them from its catalogue and
 * config. Setup keeps the device record the app sends, with a new id when its id isn't already
 * held, and echoes config settings plus the named user's profile; a setupError setting replaces
 * the whole answer. Image routes serve stored photo bytes or else placeholders sized from the
 * path, with 404 when no design or feed entry matches.
 */
public class StartRoutes
{
    private final Store store;

    StartRoutes(StubServer server)
    {
        store = server.store;
        server.route("POST", "api/setup", this::setup);
        server.route("GET", "api/getlookbooks", x -> x.json(map("baseURL", server.base + "img/lookbooks",
                "lookbooks", store.list("lookbooks"))));
        server.route("GET", "api/feed", x -> x.json(map("userSharedFeed", store.list("feed"))));
        server.route("GET", "api/homeinfo", this::homeinfo);
        server.route("GET", "img/lookbooks", this::lookbookImage);
        server.route("GET", "api/photo", this::photo);
    }

    @SuppressWarnings("unchecked")
    private void setup(Exchange x)
    {
        Map<String, Object> request = x.json();
        Map<String, Object> config = store.config;
        if (config.get("setupError") != null)
        {
            x.json(map("error", config.get("setupError")));
            return;
        }
        Map<String, Object> device = (Map<String, Object>) request.get("device");
        int id = (int) Store.number(device.get("id"));
        if (!store.devices.containsKey(id))
            id = store.newId();
        device.put("id", id);
        device.put("userId", request.get("userId"));
        store.devices.put(id, device);

        Map<String, Object> answer = map("membershipEnabled", config.get("membershipEnabled"),
                "limitReward", config.get("limitReward"), "promotion", config.get("promotion"),
                "freeOrdersRemaining", config.get("freeOrdersRemaining"),
                "maxInflightOrders", config.get("maxInflightOrders"),
                "device", map("id", id), "imgBaseUrl", store.server.base + "img/orders/");
        if (request.get("userId") != null)
        {
            Map<String, Object> user = store.user(request.get("userId").toString());
            answer.put("user", map("signature", user.get("signature"), "trackingType", user.get("trackingType"),
                    "payCount", user.get("payCount"), "hasOrders", user.get("hasOrders"), "useLogo", user.get("useLogo")));
        }
        x.json(answer);
    }

    private void homeinfo(Exchange x)
    {
        Map<String, Object> user = store.user(x.arg(0));
        Map<String, Object> config = store.config;
        x.json(map("offerText", config.get("offerText"), "offerCoupon", config.get("offerCoupon"),
                "promoInfo", config.get("promoInfo"), "freeOrdersRemaining", CheckoutRoutes.freeOrders(store, user),
                "credits", user.get("credits"), "subscription", user.get("subscription"),
                "messageInfo", OrderRoutes.messageInfo(store, x.arg(0)), "lastBeltatraPhoto", user.get("lastBeltatraPhoto")));
    }

    /** img/lookbooks/{code}/cover.jpg and img/lookbooks/{code}/{hashtag}[_{size}].jpg */
    private void lookbookImage(Exchange x)
    {
        String file = x.arg(1).replace(".jpg", "");
        if (file.equals("cover"))
        {
            x.image(Images.placeholder(400, 300, x.arg(0)), "image/jpeg");
            return;
        }
        int underscore = file.lastIndexOf('_');
        int size = underscore < 0 ? 1024 : Integer.parseInt(file.substring(underscore + 1));
        String hashtag = underscore < 0 ? file : file.substring(0, underscore);
        for (Map<String, Object> design : store.designs())
            if (design.get("hashtag").equals(hashtag))
            {
                x.image(Images.placeholder(size, size, hashtag), "image/jpeg");
                return;
            }
        x.fail(404);
    }

    /** api/photo/{photoId}/edit/custom/{w}/{h}: a stored photo, else the feed photo of that id. */
    private void photo(Exchange x)
    {
        int photoId = Integer.parseInt(x.arg(0));
        byte[] stored = store.photos.get(photoId);
        if (stored != null)
        {
            x.image(stored, "image/jpeg");
            return;
        }
        for (Map<String, Object> entry : store.list("feed"))
            if ((int) Store.number(entry.get("photoId")) == photoId)
            {
                int size = x.args.size() > 3 ? Integer.parseInt(x.arg(3)) : 500;
                x.image(Images.placeholder(size, size, "Photo " + photoId), "image/jpeg");
                return;
            }
        x.fail(404);
    }
}
