// Small working replacement for the student-count API (a server that can't be had here), on a
// loopback port: GET /students/count?year=Y&month=M (M zero-based, as Calendar gives it) counts the
// distinct students with a session in that month ("monthly") and on today's date when today is in
// that month ("today"), from the sessions listed in its data file (RA,yyyy-mm-dd per line).
package com.lordatra.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class StudentCountServer {
    private final List<String> sessions;
    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    public StudentCountServer(String dataFile) throws IOException {
        sessions = Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8);
    }

    /** Starts on a free loopback port and returns the API's base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/students/count", exchange -> {
            requests.incrementAndGet();
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            byte[] body = count(Integer.parseInt(query.get("year")), Integer.parseInt(query.get("month")), LocalDate.now())
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/students/";
    }

    /** The count requests answered so far. */
    public int getRequestCount() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }

    String count(int year, int zeroBasedMonth, LocalDate today) {
        Set<String> monthly = new HashSet<>();
        Set<String> daily = new HashSet<>();
        for (String line : sessions) {
            String[] fields = line.split(",");
            if (line.startsWith("#") || fields.length != 2) {
                continue;
            }
            LocalDate date = LocalDate.parse(fields[1].trim());
            if (date.getYear() == year && date.getMonthValue() == zeroBasedMonth + 1) {
                monthly.add(fields[0].trim());
                if (date.equals(today)) {
                    daily.add(fields[0].trim());
                }
            }
        }
        return "{\"today\":\"" + daily.size() + "\",\"monthly\":\"" + monthly.size() + "\"}";
    }
}
