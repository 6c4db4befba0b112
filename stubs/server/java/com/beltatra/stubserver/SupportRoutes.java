// Part of the stub server (stubs/server), the replacement of the app's backend: what users tell the service.
// App ratings are kept (store.appRatings); refund requests are kept (store.refunds) for the back office,
// one open request per device.
package com.beltatra.stubserver;

import java.util.Map;

import static com.beltatra.stubserver.Store.map;

public class SupportRoutes
{
    @SuppressWarnings("unchecked")
    SupportRoutes(StubServer server)
    {
        Store store = server.store;
        server.route("POST", "api/rateapp", x ->
        {
            Map<String, Object> rating = x.json();
            store.user(rating.get("userId").toString());
            store.appRatings.put(store.newId(), rating);
            x.json(map());
        });
        server.route("POST", "api/refund", x ->
        {
            Map<String, Object> request = x.json();
            Object device = ((Map<String, Object>) request.get("device")).get("id");
            for (Map<String, Object> open : store.refunds.values())
                if (((Map<String, Object>) open.get("device")).get("id").equals(device))
                {
                    x.json(map("error", "A refund request from this device is already being reviewed."));
                    return;
                }
            store.refunds.put(store.newId(), request);
            x.json(map());
        });
    }
}
