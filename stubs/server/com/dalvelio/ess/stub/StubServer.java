package com.dalvelio.ess.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The server stand-in: a small working replacement for the organisation's web services that the app calls, which
 * can't be had here. It listens on 127.0.0.1:443 with TLS (keystore stubs/server.p12, whose certificate names every
 * host of stubs/hosts), routes on the last path segment of the URL as the app builds it, and answers from its state
 * in memory, seeded from stubs/server/data.json. Each area's routes are in a class of its own beside this one.
 */
public final class StubServer {

    /** One route: reads the request and the state, changes the state, and sends the answer. */
    public interface Route {
        void handle(Exchange exchange) throws Exception;
    }

    private static final String DATA = "stubs/server/data.json";
    private static final String KEYSTORE = "stubs/server.p12";
    private static final char[] PASSWORD = "stubpass".toCharArray();
    /** Where the running server's stopper is kept, for every class loader of this JVM (Robolectric has several). */
    private static final String RUNNING = "ess.stub.server";

    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static JSONObject state;
    private static Runnable stopper;

    private StubServer() {
    }

    /**
     * Starts the stand-in once per JVM (again after another class loader's copy took the port), seeded from the data
     * file the first time.
     */
    public static synchronized void start() {
        if (state == null) {
            reset();
        }
        if (stopper != null && System.getProperties().get(RUNNING) == stopper) {
            return;
        }
        try {
            Object running = System.getProperties().get(RUNNING);
            if (running instanceof Runnable) {
                ((Runnable) running).run();
            }
            if (ROUTES.isEmpty()) {
                LoginRoutes.register();
                HomeRoutes.register();
                LeaveRoutes.register();
                PayRoutes.register();
                MedicalRoutes.register();
                DeskRoutes.register();
                TravelRoutes.register();
                ProfileRoutes.register();
            }
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            server.createContext("/", StubServer::serve);
            server.setExecutor(null);
            server.start();
            stopper = () -> server.stop(0);
            System.getProperties().put(RUNNING, stopper);
        } catch (Exception e) {
            throw new IllegalStateException("the server stand-in can't start", e);
        }
    }

    /** Stops answering, as a server that can't be reached (a test's own call); start() runs it again. */
    public static synchronized void stop() {
        Object running = System.getProperties().remove(RUNNING);
        if (running instanceof Runnable) {
            ((Runnable) running).run();
        }
    }

    /** Seeds the state afresh from the data file (a test's own call, for a test that needs the seeded state). */
    public static synchronized void reset() {
        try {
            state = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("can't read " + DATA, e);
        }
    }

    /** The state in memory: what the routes read and change, and what a test checks. */
    public static synchronized JSONObject state() {
        return state;
    }

    /** Adds a route for the last path segment of the URL, as the app builds it. */
    static void route(String lastSegment, Route route) {
        ROUTES.put(lastSegment, route);
    }

    /** The employee with that id (its "id" field), or null. */
    public static JSONObject employee(String id) throws JSONException {
        JSONArray employees = state().getJSONArray("employees");
        for (int i = 0; i < employees.length(); i++) {
            if (employees.getJSONObject(i).getString("id").equals(id)) {
                return employees.getJSONObject(i);
            }
        }
        return null;
    }

    /** The employee whose session this is, or null when the state knows no such session. */
    public static JSONObject employeeOfSession(String sessionId) throws JSONException {
        JSONObject sessions = state().getJSONObject("sessions");
        return sessionId != null && sessions.has(sessionId) ? employee(sessions.getString(sessionId)) : null;
    }

    /** The routes (last path segments) that have been asked, in order, since the state was seeded. */
    public static synchronized List<String> requests() throws JSONException {
        List<String> requests = new ArrayList<>();
        JSONArray asked = state.getJSONArray("requests");
        for (int i = 0; i < asked.length(); i++) {
            requests.add(asked.getString(i));
        }
        return requests;
    }

    /** A message that a real server would send to a person (an SMS, an e-mail), kept for them to read. */
    public static synchronized void send(String to, String text) throws JSONException {
        state().getJSONArray("outbox").put(new JSONObject().put("to", to).put("text", text));
    }

    /** The messages sent to that address or number, oldest first. */
    public static synchronized List<String> outbox(String to) throws JSONException {
        List<String> messages = new ArrayList<>();
        JSONArray outbox = state().getJSONArray("outbox");
        for (int i = 0; i < outbox.length(); i++) {
            if (outbox.getJSONObject(i).getString("to").equals(to)) {
                messages.add(outbox.getJSONObject(i).getString("text"));
            }
        }
        return messages;
    }

    private static void serve(HttpExchange http) {
        try (Exchange exchange = new Exchange(http)) {
            String path = http.getRequestURI().getRawPath();
            String segment = path.substring(path.lastIndexOf('/') + 1);
            Route route = ROUTES.get(segment);
            synchronized (StubServer.class) {
                state.getJSONArray("requests").put(segment);
            }
            if (route == null) {
                exchange.send(404, "text/plain", "no route for " + path);
                return;
            }
            synchronized (StubServer.class) {
                route.handle(exchange);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
