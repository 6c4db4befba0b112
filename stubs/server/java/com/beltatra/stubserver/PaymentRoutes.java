// Part of the stub server (stubs/server), the replacement of the app's backend: payments. The app asks for a
// client token before it opens the billing drop-in; the drop-in gives it a payment nonce that it sends with
// what it buys. charge() is what the buying routes call: it takes a nonce once and keeps the payment.
package com.beltatra.stubserver;

import java.util.Map;

import static com.beltatra.stubserver.Store.map;

public class PaymentRoutes
{
    PaymentRoutes(StubServer server)
    {
        Store store = server.store;
        server.route("GET", "api/gettoken", x ->
        {
            store.user(x.arg(0));
            x.json(map("token", "client-token-" + x.arg(0) + "-" + store.newId()));
        });
    }

    /**
     * Charges the amount to the payment nonce: false when there is no nonce or it was used before; else the
     * payment is kept (store.payments, by nonce) and true.
     */
    static boolean charge(Store store, Object nonce, double amount, String userId, String what)
    {
        if (nonce == null || nonce.toString().isEmpty() || store.payments.containsKey(nonce.toString()))
            return false;
        store.payments.put(nonce.toString(), map("nonce", nonce, "amount", amount, "userId", userId, "for", what));
        return true;
    }
}
