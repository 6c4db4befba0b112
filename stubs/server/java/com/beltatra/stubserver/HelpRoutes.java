// Part of the stub server (stubs/server), the replacement of the app's backend: the help centre's web pages
// (help/ and help/{page}), which the app's help rows and menu show in its web window. Their example-app://
// links open the app's own windows.
package com.beltatra.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import static com.beltatra.stubserver.Store.map;

public class HelpRoutes
{
    /** Title and body of each page, by name ("" is the help centre's index). */
    private static final Map<String, Object> PAGES = map(
            "", new String[] {"Help centre", "<p><a href=\"faq\">Questions and answers</a></p>"
                    + "<p><a href=\"refunds\">Satisfaction guarantee and refunds</a></p><p><a href=\"terms\">Terms of service</a></p>"},
            "faq", new String[] {"Questions and answers", "<h2>Where are my edited photos?</h2>"
                    + "<p>Each order and its photos are in <a href=\"example-app://orders\">My Orders</a>.</p>"
                    + "<h2>What does a membership give?</h2><p>Members get credits every month and save on every order. "
                    + "<a href=\"example-app://membership\">See the membership</a>.</p>"},
            "refunds", new String[] {"Satisfaction guarantee and refunds", "<p>If an edit is not what you asked for, "
                    + "ask for a revision at no cost. If you are still not happy, <a href=\"example-app://refund\">ask for a refund</a>.</p>"},
            "terms", new String[] {"Terms of service", "<p>By using the app you agree that your photos are edited "
                    + "by our editors and kept only for your orders.</p>"});

    HelpRoutes(StubServer server)
    {
        server.route("GET", "help", x ->
        {
            String[] page = (String[]) PAGES.get(x.args.isEmpty() ? "" : x.arg(0));
            if (page == null)
            {
                x.fail(404);
                return;
            }
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page[0] + "</title></head><body><h1>"
                    + page[0] + "</h1>" + page[1] + "</body></html>";
            x.image(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        });
    }
}
