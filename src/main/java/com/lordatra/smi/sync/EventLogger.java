package com.lordatra.smi.sync;

import android.util.Log;

import com.lordatra.smi.session.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

/**
 * The SDK's event and log sink. An instance is one queued event record (NetworkUtils'
 * priorityQueue for reports, eventQueue for uploads); the static log calls write a line tagged with
 * its category and destination, and the build calls turn the queued records into the JSON batch
 * that ReportSyncTask and UploadTask send.
 */
public final class EventLogger {
    public enum EventCode { REPORT, UPLOAD, SYNC, SESSION, VPN_EVENT, STATE_EVENT, SDK_EVENT, code }

    public enum LogDestination { LOCAL, ERROR, REMOTE, MAIN, STATUS, DEFAULT, LOG_FILE, ALERT, LOGCAT, destination }

    public enum Event { SD_STATE_CHANGED }

    public enum Destination { ANALYTICS }

    public enum LogLevel { DEFAULT }

    public enum Category { STORAGE }

    public enum Level { DEFAULT }

    private final String timestamp;
    private final String eventType;
    private final HashMap<String, ?> payload;
    private final String secureId;
    private final boolean isLogging;

    public EventLogger(String timestamp, String eventType, HashMap<String, ?> payload, String secureId, boolean isLogging) {
        this.timestamp = timestamp;
        this.eventType = eventType;
        this.payload = payload;
        this.secureId = secureId;
        this.isLogging = isLogging;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("time", timestamp);
        json.put("type", eventType);
        json.put("id", secureId);
        json.put("logging", isLogging);
        JSONObject data = new JSONObject();
        if (payload != null) {
            for (Map.Entry<String, ?> entry : payload.entrySet()) {
                data.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        json.put("payload", data);
        return json;
    }

    private static JSONObject buildJson(Queue<EventLogger> queue) throws JSONException {
        JSONArray records = new JSONArray();
        synchronized (queue) {
            for (EventLogger record : queue) {
                records.put(record.toJson());
            }
        }
        return new JSONObject().put("events", records);
    }

    public static JSONObject buildReportJson() throws JSONException {
        return buildJson(NetworkUtils.priorityQueue);
    }

    public static JSONObject buildUploadJson() throws JSONException {
        return buildJson(NetworkUtils.eventQueue);
    }

    /** Writes one line: category, destination, message and the HTTP or event code (-1 for none). */
    public static void log(String category, String destination, String message, int code) {
        Log.i("SMI/" + category, destination + ": " + message + (code == -1 ? "" : " (" + code + ")"));
    }

    /** The name that a log line or a saved record carries for an event code, tag or level. */
    public static String name(Enum<?> value) {
        return value.name().toLowerCase();
    }
}
