// Part of the stub server (stubs/server), the replacement of the app's backend: accounts. Users sign up with an
// e-mail (unique) and a password, or with a Facebook user id, and sign in with either; the answer is the account.
// A forgotten password gets a temporary one, which the back office hands out as a mail would:
//   POST admin/temppassword  {"email": ...}  ->  {"tempPassword": ...}
package com.beltatra.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Random;

import static com.beltatra.stubserver.Store.map;

public class AccountRoutes
{
    private final Store store;

    AccountRoutes(StubServer server)
    {
        store = server.store;
        server.route("POST", "api/signup", this::signup);
        server.route("POST", "api/signin", this::signin);
        server.route("POST", "api/forgotpassword", this::forgotpassword);
        server.route("POST", "api/restorepassword", this::restorepassword);
        server.route("POST", "admin/temppassword", x -> x.json(map("tempPassword", byEmail(x.json().get("email")).get("tempPassword"))));
    }

    static String decode(Object base64)
    {
        return new String(Base64.getDecoder().decode(base64.toString()), StandardCharsets.UTF_8);
    }

    private Map<String, Object> byEmail(Object email)
    {
        for (Map<String, Object> user : store.users.values())
            if (user.get("email").toString().equalsIgnoreCase(email.toString()))
                return user;
        return null;
    }

    @SuppressWarnings("unchecked")
    private void signup(Exchange x)
    {
        Map<String, Object> request = x.json();
        Map<String, Object> auth = (Map<String, Object>) request.get("auth");
        for (Map<String, Object> user : store.users.values())
            if ("FB".equals(auth.get("authType")) && auth.get("userId").equals(user.get("facebookId")))
            {
                // a known Facebook account: the app signs in when its sign-up is refused this way
                x.fail(409);
                return;
            }
        if (byEmail(auth.get("email")) != null)
        {
            x.json(map("error", "An account with this e-mail already exists."));
            return;
        }
        String userId = String.valueOf(store.newId());
        store.users.put(userId, map("userId", userId, "email", auth.get("email"),
                "password", "KR".equals(auth.get("authType")) ? decode(auth.get("password")) : null,
                "facebookId", "FB".equals(auth.get("authType")) ? auth.get("userId") : null,
                "name", request.get("name"), "lastName", request.get("lastName"),
                "referrerPartner", request.get("referrerPartner"), "signature", "", "trackingType", "",
                "credits", 0.0, "payCount", 0, "hasOrders", false, "useLogo", false));
        x.json(map("userId", userId));
    }

    @SuppressWarnings("unchecked")
    private void signin(Exchange x)
    {
        Map<String, Object> request = x.json();
        Map<String, Object> auth = (Map<String, Object>) request.get("auth");
        Map<String, Object> user = null;
        if ("KR".equals(auth.get("authType")))
        {
            Map<String, Object> found = byEmail(auth.get("email"));
            if (found != null && decode(auth.get("password")).equals(found.get("password")))
                user = found;
        }
        else
            for (Map<String, Object> found : store.users.values())
                if (auth.get("userId") != null && auth.get("userId").equals(found.get("facebookId")) && auth.get("token") != null)
                    user = found;
        if (user == null)
        {
            x.json(map("error", "The e-mail or password is not correct."));
            return;
        }
        Map<String, Object> device = store.devices.get((int) Store.number(request.get("deviceId")));
        if (device != null)
            device.put("userId", user.get("userId"));
        x.json(account(user));
    }

    private void forgotpassword(Exchange x)
    {
        Map<String, Object> user = byEmail(x.json().get("email"));
        if (user == null)
        {
            x.json(map("error", "No account uses this e-mail."));
            return;
        }
        user.put("tempPassword", String.valueOf(100000 + new Random().nextInt(900000)));
        x.json(map());
    }

    private void restorepassword(Exchange x)
    {
        Map<String, Object> request = x.json();
        Map<String, Object> user = byEmail(request.get("email"));
        if (user == null || user.get("tempPassword") == null || !decode(request.get("tempPassword")).equals(user.get("tempPassword")))
        {
            x.fail(403);
            return;
        }
        user.put("password", decode(request.get("newPassword")));
        user.remove("tempPassword");
        x.json(map());
    }

    /** The account as the app reads it. */
    static Map<String, Object> account(Map<String, Object> user)
    {
        return map("userId", user.get("userId"), "name", user.get("name"), "lastName", user.get("lastName"),
                "email", user.get("email"), "signature", user.get("signature"), "trackingType", user.get("trackingType"),
                "credits", user.get("credits"), "payCount", user.get("payCount"), "hasOrders", user.get("hasOrders"),
                "useLogo", user.get("useLogo"), "subscription", user.get("subscription"));
    }
}
