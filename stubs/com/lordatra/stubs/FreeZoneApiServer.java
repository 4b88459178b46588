// Small working replacement for the FreeZone API (a server that can't be had here), on a loopback
// port: GET /apps/<app key> answers that key's catalogue and GET /apps/<package>.faq its FAQ, both
// from stubs/freezone/catalogue.json ("{base}" in a link becomes this server's URL, and an unknown
// key gets 404); GET /images/app.png serves the apps' image; GET /pages/<any> serves a test page with
// a link of each kind (web, other scheme, store, PDF, download, popup) and GET /files/<any> a small
// PDF (with ?download=1, as an attachment); POST /events stores the posted event and answers error 0
// with the number of stored events.
package com.lordatra.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FreeZoneApiServer {
    private final Path folder;
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;

    public FreeZoneApiServer(String folder) {
        this.folder = Paths.get(folder);
    }

    /** Starts on a free loopback port and returns the API's URL (ending in /apps/). */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/apps/", this::apps);
        server.createContext("/images/", exchange -> send(exchange, 200, "image/png", Files.readAllBytes(folder.resolve("app.png"))));
        server.createContext("/events", this::event);
        server.createContext("/pages/", exchange -> send(exchange, 200, "text/html",
                new String(Files.readAllBytes(folder.resolve("test-page.html")), StandardCharsets.UTF_8)
                        .replace("{base}", base).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/files/", exchange -> {
            if (exchange.getRequestURI().getQuery() != null) {
                exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"notes.pdf\"");
            }
            send(exchange, 200, "application/pdf", "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        return base + "/apps/";
    }

    public String getEventsUrl() {
        return base + "/events";
    }

    public List<JSONObject> getEvents() {
        return events;
    }

    /** The catalogue and FAQ paths asked so far. */
    public List<String> getRequests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void apps(HttpExchange exchange) throws IOException {
        try {
            appsOrFaq(exchange);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void appsOrFaq(HttpExchange exchange) throws IOException, JSONException {
        requests.add(exchange.getRequestURI().getPath());
        String key = exchange.getRequestURI().getPath().substring("/apps/".length());
        boolean faq = key.endsWith(".faq");
        JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(folder.resolve("catalogue.json")), StandardCharsets.UTF_8)
                .replace("{base}", base));
        JSONArray list = catalogue.getJSONObject(faq ? "faq" : "apps").optJSONArray(faq ? key.substring(0, key.length() - 4) : key);
        if (list == null) {
            send(exchange, 404, "application/json", "[]".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json", list.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void event(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            events.add(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            JSONObject answer = new JSONObject().put("error", 0).put("response", "stored " + events.size());
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
