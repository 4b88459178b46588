// Small working replacement for the chat WebSocket service (a server that can't be had here), on a
// loopback port: {"action":"subscribeChannel","channelId":C} subscribes the connection to C, and
// {"action":"sendMessage","channelId":C,"name","content","userId"} is relayed to every subscriber
// of C as {"event":"channel_message","name","content","userId"}.
package com.lordatra.stubs;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class ChatServer extends WebSocketServer {
    private final Map<String, Set<WebSocket>> channels = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    public ChatServer() {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    }

    /** Starts on a free loopback port and returns the URL to connect to. */
    public String begin() throws InterruptedException {
        start();
        started.await(5, TimeUnit.SECONDS);
        return "ws://127.0.0.1:" + getPort();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        for (Set<WebSocket> subscribers : channels.values()) {
            subscribers.remove(conn);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            JSONObject frame = new JSONObject(message);
            String channel = frame.optString("channelId");
            if ("subscribeChannel".equals(frame.optString("action"))) {
                channels.computeIfAbsent(channel, c -> ConcurrentHashMap.newKeySet()).add(conn);
            } else if ("sendMessage".equals(frame.optString("action"))) {
                String relayed = new JSONObject().put("event", "channel_message").put("name", frame.optString("name"))
                        .put("content", frame.optString("content")).put("userId", frame.optString("userId")).toString();
                for (WebSocket subscriber : channels.getOrDefault(channel, Set.of())) {
                    subscriber.send(relayed);
                }
            }
        } catch (JSONException e) {
            conn.send("{\"event\":\"error\"}");
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }
}
