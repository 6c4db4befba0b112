// Part of the stub server (stubs/server), the replacement of the app's backend: what a finished photo goes out
// with. Credits for sharing it (setup's limitReward, for the first share of each order), the signature that
// signed downloads carry, and the link shortener of referral links: each long URL is kept under a short one,
// whose GET redirects to it.
package com.beltatra.stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.beltatra.stubserver.Store.map;

public class ShareRoutes
{
    private final Store store;
    /** Short link codes and the long URLs they stand for. */
    private final Map<String, String> links;

    ShareRoutes(StubServer server)
    {
        store = server.store;
        links = store.table();
        server.route("POST", "api/reward", this::reward);
        server.route("POST", "api/signature", this::signature);
        server.route("GET", "shorten", this::shorten);
        server.route("GET", "s", this::redirect);
    }

    /** A share of an order's photo: {"userId", "orderId", "photoId", "action", "message"?}. Answers the credits it earns. */
    @SuppressWarnings("unchecked")
    private void reward(Exchange x)
    {
        Map<String, Object> request = x.json();
        Map<String, Object> user = store.user(request.get("userId").toString());
        Map<String, Object> order = store.orders.get(String.valueOf(request.get("orderId")));
        if (order == null || !order.get("userId").equals(user.get("userId")))
        {
            x.json(map("error", "This photo can't be shared."));
            return;
        }
        List<Object> shares = (List<Object>) order.computeIfAbsent("shares", k -> new ArrayList<>());
        double credits = shares.isEmpty() ? Store.number(store.config.get("limitReward")) : 0;
        shares.add(map("action", request.get("action"), "photoId", request.get("photoId"), "message", request.get("message")));
        user.put("credits", Store.number(user.get("credits")) + credits);
        x.json(map("credits", credits));
    }

    /** The user's signature text and whether their logo goes on signed downloads. */
    private void signature(Exchange x)
    {
        Map<String, Object> request = x.json();
        Map<String, Object> user = store.user(request.get("userId").toString());
        user.put("signature", request.get("signature"));
        user.put("useLogo", request.get("useLogo"));
        x.json(map());
    }

    /** shorten?longUrl={URL-encoded long URL}: the short URL, as plain text. */
    private void shorten(Exchange x)
    {
        String longUrl = null;
        for (String param : String.valueOf(x.query).split("&"))
            if (param.startsWith("longUrl="))
                longUrl = URLDecoder.decode(param.substring(8), StandardCharsets.UTF_8);
        if (longUrl == null)
        {
            x.fail(400);
            return;
        }
        String code = null;
        for (Map.Entry<String, String> link : links.entrySet())
            if (link.getValue().equals(longUrl))
                code = link.getKey();
        if (code == null)
        {
            code = Integer.toString(store.newId(), 36);
            links.put(code, longUrl);
        }
        x.contentType = "text/plain; charset=utf-8";
        x.answer = (store.server.base + "s/" + code).getBytes(StandardCharsets.UTF_8);
    }

    /** s/{code}: a redirect to the long URL. */
    private void redirect(Exchange x)
    {
        String longUrl = links.get(x.arg(0));
        if (longUrl == null)
        {
            x.fail(404);
            return;
        }
        x.status = 302;
        x.answerHeaders.put("Location", longUrl);
    }
}
