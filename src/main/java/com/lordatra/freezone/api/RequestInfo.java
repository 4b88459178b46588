package com.lordatra.freezone.api;

import com.lordatra.freezone.ui.chat.ChatUser;

import retrofit2.Response;

/**
 * Holds an app key, source, timestamp and retry count. Fields stay at their defaults with the
 * no-arg constructor.
 */
public final class RequestInfo {
    private int retryCount;
    private ChatUser source;
    private String appKey;
    private long timestamp;

    public RequestInfo() {
    }

    public RequestInfo(String appKey, ChatUser source, long timeStamp) {
        this.appKey = appKey;
        this.source = source;
        this.timestamp = timeStamp;
    }

    public RequestInfo(String appKey, ChatUser source, long timeStamp, int retryCount) {
        this.appKey = appKey;
        this.source = source;
        this.timestamp = timeStamp;
        this.retryCount = retryCount;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final ChatUser getSource() {
        return source;
    }

    public final int getRetryCount() {
        return retryCount;
    }

    public final String getAppKey() {
        return appKey;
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
