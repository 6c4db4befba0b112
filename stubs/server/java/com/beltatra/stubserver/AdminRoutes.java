// Part of the stub server (stubs/server), the replacement of the app's backend: the back-office stand-in.
// Tests and tries use it to play the people behind the service; the app never calls it.
//   POST admin/reset                        back to a fresh start (the data file's catalogue, no devices or users)
//   POST admin/config   {key: value, ...}  sets answers' settings (e.g. membershipEnabled, setupError; null clears)
//   POST admin/user     {"userId": id, key: value, ...}  sets fields of a stored user (subscription, hasOrders, credits, ...)
package com.beltatra.stubserver;

import java.util.Map;

public class AdminRoutes
{
    AdminRoutes(StubServer server)
    {
        Store store = server.store;
        server.route("POST", "admin/reset", x ->
        {
            store.reset();
            x.json(store.config);
        });
        server.route("POST", "admin/config", x ->
        {
            for (Map.Entry<String, Object> e : x.json().entrySet())
                store.config.put(e.getKey(), e.getValue());
            x.json(store.config);
        });
        server.route("POST", "admin/user", x ->
        {
            Map<String, Object> fields = x.json();
            Map<String, Object> user = store.user(fields.remove("userId").toString());
            user.putAll(fields);
            x.json(user);
        });
    }
}
