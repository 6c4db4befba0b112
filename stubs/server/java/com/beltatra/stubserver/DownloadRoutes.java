// Part of the stub server (stubs/server), the replacement of the app's backend: free preview downloads. Each user
// has a balance of free previews (config freePreviews) that comes back in full on the first of each month; a
// member's is unlimited (-1). downloadbalance gives it, downloadcount takes one download off it.
package com.beltatra.stubserver;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;

import static com.beltatra.stubserver.Store.map;

public class DownloadRoutes
{
    private final Store store;

    DownloadRoutes(StubServer server)
    {
        store = server.store;
        server.route("GET", "api/downloadbalance", x -> x.json(balance(store.user(x.arg(0)))));
        server.route("POST", "api/downloadcount", x ->
        {
            Map<String, Object> user = store.user(x.json().get("userId").toString());
            if (Store.number(balance(user).get("balance")) > 0)
                user.put("previewBalance", (int) Store.number(user.get("previewBalance")) - 1);
            x.json(balance(user));
        });
    }

    /** The user's balance and its refresh date, refilled when that date has come. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> balance(Map<String, Object> user)
    {
        LocalDate today = LocalDate.now();
        if (user.get("previewRefresh") == null || !today.isBefore(LocalDate.parse(user.get("previewRefresh").toString())))
        {
            user.put("previewBalance", (int) Store.number(store.config.get("freePreviews")));
            user.put("previewRefresh", today.withDayOfMonth(1).plusMonths(1).toString());
        }
        Map<String, Object> subscription = (Map<String, Object>) user.get("subscription");
        boolean member = subscription != null && Store.number(subscription.get("status")) == 0;
        String refreshDate = LocalDate.parse(user.get("previewRefresh").toString())
                .format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US));
        return map("balance", member ? -1 : user.get("previewBalance"), "refreshDate", refreshDate);
    }
}
