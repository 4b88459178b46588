/*
 * Runs as a periodic timer job that, while holding the lock on the shared pending-upload
 * collection, builds a JSON body from those records and posts it to the configured server URL.
 * Unlike the report task, it collects no new metrics first and ignores the response body. A 200
 * status clears the pending uploads. Any other status or exception leaves them queued and writes
 * an upload log entry.
 */
package com.lordatra.smi.sync;

import android.content.Context;

import com.lordatra.smi.net.CacheMode;
import com.lordatra.smi.net.HttpClientHelper;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.sync2.StartupThread;

import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Timer task that posts the pending upload records to the server URL
 * and clears them once the server answers with HTTP 200.
 */
public final class UploadTask extends TimerTask {

    private static long decodeKey = 2924924110813807382L;
    /**
     * Static and replaced by each constructor call, so all instances post with the most recently
     * supplied context.
     */
    private static Context appContext;
    /**
     * Rotation state advanced on each decoded character and kept in 0..127 by the modulo; it
     * persists across calls.
     */
    private static int rotationSeed;
    private static int rotationIndex = 1;
    private static char[] encodedStrings = {};

    /**
     * Constructs a UploadTask object
     */
    public UploadTask(Context applicationContext) {
        super();
        appContext = applicationContext;
    }

    /**
     * Reads one character per index from encodedStrings[offset + i], or 0 beyond its end, XORs it
     * with i times decodeKey and with key, and keeps the low 16 bits; the loop runs exactly length
     * times.
     */
    private static String decodeString(int length, char key, int offset) {
        char[] result = new char[length];
        int seed = rotationSeed + 35;
        rotationIndex = seed % 128;
        if (seed % 2 != 0) {}
        int i = 0;
        while ((i >= length ? 93 : 11) == 11) {
            result[i] = (char) (int) ((offset + i < encodedStrings.length ? encodedStrings[offset + i] : 0) ^ i * decodeKey ^ key);
            i++;
            int next = rotationIndex + 121;
            rotationSeed = next % 128;
            int parity = next % 2;
        }
        return new String(result);
    }

    @Override
    public final void run() {
        decodeString(20, '\u9c80', 50).intern();
        decodeString(17, '\0', 0).intern();
        decodeString(33, '\0', 17).intern();

        // Holding this lock from JSON building through the clear keeps other synchronized code
        // from changing the records between sending and clearing.
        synchronized (NetworkUtils.pendingUploads) {

            if (!NetworkUtils.pendingUploads.isEmpty()) {

                try {
                    // Create the JSONObject for records.
                    JSONObject jsonObject = EventLogger.buildUploadJson();
                    decodeString(12, '\u86d3', 70).intern();

                    // Get the server URL
                    String url = NetworkUtils.getUrl();

                    // Computed before the URL check; it stays false when no remote config exists.
                    boolean activeSdk = false;
                    if (StartupThread.remoteConfig != null) {
                        activeSdk = StartupThread.remoteConfig.isActive();
                    }

                    // If Server URL is empty, throw exception.
                    if (url.isEmpty()) {
                        // Thrown so the catch block logs an error entry with status -1 and the
                        // records stay queued.
                        throw new Exception(decodeString(36, '\u76a2', 82).intern());
                    }

                    decodeString(14, '\u4042', 118).intern();

                    HttpClientHelper
                            .post(appContext, url, jsonObject.toString(), activeSdk,
                                    CacheMode.remoteConfig);

                    decodeString(19, '\0', 132).intern();

                    // Only exactly 200 clears the queue; every other code is logged with that
                    // status.
                    if (HttpClientHelper.getLastStatusCode() == 200) {
                        NetworkUtils.pendingUploads.clear();
                    } else {
                        // If upload was unsuccessful, log the failure.
                        EventLogger.log(EventLogger.name(EventLogger.EventCode.UPLOAD),
                                EventLogger.name(EventLogger.LogDestination.LOCAL),
                                decodeString(7, '\u0592', 151).intern(),
                                HttpClientHelper.getLastStatusCode());
                    }
                } catch (Exception e) {
                    // Uses the class's simple name when the message is null, so the log text is
                    // never null; -1 means no HTTP status applies.
                    EventLogger
                            .log(EventLogger.name(EventLogger.EventCode.UPLOAD),
                                    EventLogger
                                            .name(EventLogger.LogDestination.ERROR),
                                    e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName(),
                                    -1);

                    decodeString(33, '\u345d', 158).intern();
                }

            } else {
                decodeString(20, '\0', 191).intern();
            }
        }
    }
}
