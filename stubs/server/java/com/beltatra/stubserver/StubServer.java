// The stub server: a small working replacement of the app's backend and image services, which can't be had.
// JDK only (com.sun.net.httpserver.HttpsServer). State is kept in memory; the catalogue comes from
// stubs/server/catalogue.json. It listens on https://localhost:8443 (settings: -Dstub.port, -Dstub.keystore,
// -Dstub.catalogue); its self-signed keystore for CN=localhost is made with keytool when missing.
// Start alone: see README.md.
package com.beltatra.stubserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Builds the Store from the catalogue file, lets each route class register its handlers, then
 * serves them over HTTPS on localhost with a four-thread pool. A request's path is split into
 * segments, and the longest prefix registered under its method picks the route; the segments after
 * that prefix become the exchange's arguments. Handlers run one at a time under the store's lock,
 * so they share state without more locking. An exception is printed and, once an exchange exists,
 * answered with 500. When the keystore file is absent, keytool first generates one with the fixed
 * password.
 */
public class StubServer
{
    public interface Route
    {
        void handle(Exchange exchange) throws Exception;
    }

    public static final String PASSWORD = "changeit";

    private static StubServer running;

    public final int port;
    public final String base;
    public final Store store;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private HttpsServer server;

    public StubServer(int port, File catalogue) throws Exception
    {
        this.port = port;
        this.base = "https://localhost:" + port + "/";
        this.store = new Store(this, Files.readString(catalogue.toPath(), StandardCharsets.UTF_8));
        new StartRoutes(this);
        new AccountRoutes(this);
        new OrderRoutes(this);
        new AdminRoutes(this);
        new PaymentRoutes(this);
        new MembershipRoutes(this);
        new SupportRoutes(this);
        new HelpRoutes(this);
        new ImageServiceRoutes(this);
        new ShareRoutes(this);
        new DownloadRoutes(this);
        new CheckoutRoutes(this);
    }

    /** Registers a route: method and path without a leading "/", e.g. ("GET", "api/homeinfo"). */
    public void route(String method, String path, Route route)
    {
        routes.put(method + " " + path, route);
    }

    /** Starts the server once per JVM with the settings from system properties, and gives it. */
    public static synchronized StubServer startOnce() throws Exception
    {
        if (running == null)
        {
            StubServer server = new StubServer(Integer.getInteger("stub.port", 8443),
                    new File(System.getProperty("stub.catalogue", "stubs/server/catalogue.json")));
            server.start(new File(System.getProperty("stub.keystore", "target/stub-keystore.p12")));
            running = server;
        }
        return running;
    }

    public void start(File keystore) throws Exception
    {
        if (!keystore.exists())
        {
            keystore.getAbsoluteFile().getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", keystore.getPath(),
                    "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0)
                throw new IllegalStateException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore))
        {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", http ->
        {
            Exchange exchange = null;
            try
            {
                List<String> segments = new ArrayList<>(Arrays.asList(http.getRequestURI().getPath().substring(1).split("/")));
                segments.removeIf(String::isEmpty);
                Route route = null;
                int used = segments.size();
                for (; used > 0 && route == null; used--)
                    route = routes.get(http.getRequestMethod() + " " + String.join("/", segments.subList(0, used)));
                exchange = new Exchange(http, segments.subList(used + 1, segments.size()));
                if (route == null)
                {
                    System.err.println("stub server: no route for " + http.getRequestMethod() + " " + http.getRequestURI());
                    exchange.fail(404);
                }
                else
                    synchronized (store)
                    {
                        route.handle(exchange);
                    }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (exchange != null)
                    exchange.fail(500);
            }
            int status = exchange == null ? 500 : exchange.status;
            byte[] answer = exchange == null ? new byte[0] : exchange.answer;
            if (exchange != null)
            {
                http.getResponseHeaders().set("Content-Type", exchange.contentType);
                exchange.answerHeaders.forEach((k, v) -> http.getResponseHeaders().set(k, v));
            }
            http.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = http.getResponseBody())
            {
                out.write(answer);
            }
        });
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception
    {
        StubServer server = startOnce();
        System.out.println("Stub server listening on " + server.base);
    }
}
