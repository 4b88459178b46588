package com.lordatra.freezone.api;

import com.lordatra.freezone.ui.chat.ChatUser;

import retrofit2.Response;

/**
 * One chat message: its text, its sender, its time and the colour index of a received message.
 * Fields stay at their defaults with the no-arg constructor.
 */
public final class RequestInfo {
    private int colorIndex;
    private ChatUser source;
    private String content;
    private long timestamp;

    public RequestInfo() {
    }

    public RequestInfo(String content, ChatUser source, long timeStamp) {
        this.content = content;
        this.source = source;
        this.timestamp = timeStamp;
    }

    public RequestInfo(String content, ChatUser source, long timeStamp, int colorIndex) {
        this.content = content;
        this.source = source;
        this.timestamp = timeStamp;
        this.colorIndex = colorIndex;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final ChatUser getSource() {
        return source;
    }

    public final int getColorIndex() {
        return colorIndex;
    }

    public final String getContent() {
        return content;
    }

    /**
     * Treats every status from 200 to 399 as success, wider than Retrofit's own 2xx check. A 3xx
     * response therefore ends retrying.
     */
    public static boolean isSuccessful(Response response) {
        int statusCode = response.code();
        return (statusCode >= 200 && statusCode < 400);
    }
}
