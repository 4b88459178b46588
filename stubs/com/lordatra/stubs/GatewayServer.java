// Small working replacement for the sponsored-data gateway (a server that can't be had here). It
// answers GET requests (query: appId, package, url, device) from its data file, by default
// stubs/gateway.properties: an app id or package listed under "sponsored." gets status 2 (data is
// sponsored) with fresh VPN credentials; one listed under "exceeded." gets status 3 with the
// limit reason; any other gets status 3, reason 2 (not sponsored for this device or user).
package com.lordatra.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public final class GatewayServer {
    private final Properties data = new Properties();
    private HttpServer server;

    public GatewayServer(String dataFile) throws IOException {
        try (InputStream in = new FileInputStream(dataFile)) {
            data.load(in);
        }
    }

    /** Starts on a free loopback port and returns the URL to ask. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sd", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sd";
    }

    public void stop() {
        server.stop(0);
    }

    JSONObject answer(Map<String, String> query) {
        String app = query.getOrDefault("appId", "");
        if (app.isEmpty()) {
            app = query.getOrDefault("package", "");
        }
        JSONObject json = new JSONObject();
        try {
            String limit = data.getProperty("exceeded." + app);
            if (limit != null) {
                json.put("status", 3);
                json.put("reason", limit.startsWith("PROMOTION") ? 4 : 3);
                json.put("limit", limit);
            } else if (data.containsKey("sponsored." + app)) {
                json.put("status", 2);
                json.put("reason", 0);
                json.put("user", "sd-" + Math.abs(query.getOrDefault("device", "").hashCode()));
                json.put("password", UUID.randomUUID().toString());
                json.put("host", data.getProperty("vpn.host"));
                json.put("port", data.getProperty("vpn.port"));
            } else {
                json.put("status", 3);
                json.put("reason", 2);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        byte[] body = answer(query).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
