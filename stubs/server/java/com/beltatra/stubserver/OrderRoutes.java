// Part of the stub server (stubs/server), the replacement of the app's backend: a user's orders.
package com.beltatra.stubserver;

import java.util.ArrayList;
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
    }

    /** The user's orders, newest first. */
    private void listorders(Exchange x)
    {
        List<Map<String, Object>> orders = new ArrayList<>();
        for (Map<String, Object> order : store.orders.values())
            if (order.get("userId").equals(x.arg(0)))
                orders.add(0, order);
        x.json(map("orders", orders));
    }
}
