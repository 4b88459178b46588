package com.lordatra.freezone.event;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordatra.smi.util.SmiLocation;

/**
 * An app event (store page launch, download) posted as JSON to the events API.
 */
public class Event {
    @SerializedName("eventId")
    @Expose
    private final String eventId;
    @SerializedName("type")
    @Expose
    private final String type;
    @SerializedName("appId")
    @Expose
    private final String appId;
    @SerializedName("appName")
    @Expose
    private final String appName;
    @SerializedName("deviceId")
    @Expose
    private final String deviceId;
    @SerializedName("url")
    @Expose
    private final String url;
    @SerializedName("time")
    @Expose
    private final long time;
    @SerializedName("category")
    @Expose
    private final String category;
    @SerializedName("location")
    @Expose
    private final SmiLocation location;

    public Event(String eventId, String type, String appId, String appName, String deviceId, String url,
                 long time, String category, SmiLocation location) {
        this.eventId = eventId;
        this.type = type;
        this.appId = appId;
        this.appName = appName;
        this.deviceId = deviceId;
        this.url = url;
        this.time = time;
        this.category = category;
        this.location = location;
    }
}
