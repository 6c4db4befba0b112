// Part of the stub server (stubs/server), the replacement of the app's backend: membership. The plans of a
// scope come from the data file; a user subscribes to an offered plan with a payment nonce (the plan's price
// is charged, its credits added) and cancels. The subscription is kept with the user.
package com.beltatra.stubserver;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.beltatra.stubserver.Store.map;

public class MembershipRoutes
{
    private final Store store;

    MembershipRoutes(StubServer server)
    {
        store = server.store;
        server.route("GET", "api/plans", this::plans);
        server.route("POST", "api/subscribe", this::subscribe);
        server.route("POST", "api/unsubscribe", this::unsubscribe);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> scope(String name)
    {
        return (Map<String, Object>) ((Map<String, Object>) store.catalogue.get("plans")).get(name);
    }

    private void plans(Exchange x)
    {
        Map<String, Object> scope = scope(x.arg(0));
        if (scope == null)
            x.fail(404);
        else
            x.json(scope);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> offeredPlan(Object planId)
    {
        for (Object scope : ((Map<String, Object>) store.catalogue.get("plans")).values())
            for (Map<String, Object> plan : (List<Map<String, Object>>) ((Map<String, Object>) scope).get("plans"))
                if (plan.get("planId").equals(planId) && Store.number(plan.get("status")) == 1)
                    return plan;
        return null;
    }

    @SuppressWarnings("unchecked")
    private void subscribe(Exchange x)
    {
        Map<String, Object> request = x.json();
        Map<String, Object> user = store.user(request.get("userId").toString());
        Map<String, Object> plan = offeredPlan(request.get("planId"));
        if (plan == null)
        {
            x.json(map("error", "This plan is not offered."));
            return;
        }
        double price = Store.number(plan.get("price"));
        if (!PaymentRoutes.charge(store, request.get("nonce"), price, user.get("userId").toString(), "plan " + plan.get("planId")))
        {
            x.json(map("error", "The payment was not accepted."));
            return;
        }
        String nextBill = LocalDate.now().plusMonths(1).format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US));
        user.put("subscription", map("idSubscription", "sub-" + store.newId(), "planId", plan.get("planId"),
                "name", plan.get("name"), "description", plan.get("longDescription"), "nextBillDate", nextBill,
                "price", price, "status", 0));
        user.put("credits", Store.number(user.get("credits")) + Store.number(((Map<String, Object>) plan.get("options")).get("givenCredits")));
        x.json(map("subscription", user.get("subscription"), "userCredits", user.get("credits")));
    }

    @SuppressWarnings("unchecked")
    private void unsubscribe(Exchange x)
    {
        Map<String, Object> subscription = (Map<String, Object>) store.user(x.arg(0)).get("subscription");
        if (subscription == null || Store.number(subscription.get("status")) == 3)
        {
            x.json(map("error", "There is no membership to cancel."));
            return;
        }
        subscription.put("status", 3);
        subscription.put("endDate", subscription.get("nextBillDate"));
        x.json(map("subscription", subscription));
    }
}
