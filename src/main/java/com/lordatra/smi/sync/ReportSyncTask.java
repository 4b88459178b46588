/*
 * Runs as a periodic timer job that first stores any freshly collected metrics as a report entry.
 * Then, while holding the lock on the shared pending-report collection, it builds a JSON body from
 * those reports and posts it to the configured server URL. A 200 status from the HTTP helper
 * clears the pending reports. Any other status, and any exception, leaves them in place for a
 * later run and writes an upload log entry.
 */
package com.lordatra.smi.sync;

import android.content.Context;

import com.lordatra.smi.metrics.MetricsTracker;
import com.lordatra.smi.net.CacheMode;
import com.lordatra.smi.net.HttpClientHelper;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.sync2.StartupThread;

import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Timer task that stores the latest metrics, posts the pending reports to the server URL
 * and clears them once the server answers with HTTP 200.
 */
public final class ReportSyncTask extends TimerTask {
    /**
     * Key mixed into every decoded character; being static, it is shared by all instances.
     */
    private static long decodeKey = -4255619941327733381L;
    /**
     * Static and overwritten by each constructor call, so every instance posts with the context
     * passed most recently.
     */
    private static Context appContext;
    /**
     * Rotation state that decodeString advances on every loop pass and keeps in 0..127 through the
     * modulo; it carries over between calls and instances.
     */
    private static int rotationSeed;
    private static int rotationIndex = 1;
    private static char[] encodedStrings = {};

    /**
     * @param applicationContext Application Context - Used for the HTTP Client
     */
    public ReportSyncTask(Context applicationContext) {
        super();
        appContext = applicationContext;
    }

    /**
     * Builds a char array of the given length; when the seed is odd, index i reads
     * encodedStrings[offset + i] (0 past the end), XORs it with i times decodeKey and with key,
     * and keeps the low 16 bits as a char, then advances the rotation state.
     */
    private static String decodeString(int length, char key, int offset) {
        char[] result = new char[length];
        int i = 0;
        while (i < length) {
            int seed = rotationSeed + 29;
            rotationIndex = seed % 128;
            if ((seed % 2 != 0 ? 9 : 43) != 43) {
                result[i] = (char) (int) ((offset + i < encodedStrings.length ? encodedStrings[offset + i] : 0) ^ i * decodeKey ^ key);
                i++;
            } else {
                result[i] = (char) (int) ((offset >> i < encodedStrings.length ? encodedStrings[offset >> i] : 0) * (i ^ decodeKey) | key);
                i += 12;
            }
            int next = rotationIndex + 111;
            rotationSeed = next % 128;
            int parity = next % 2;
        }
        return new String(result);
    }

    @Override
    public final void run() {
        decodeString(20, '\0', 54).intern();
        decodeString(17, '\0', 0).intern();
        decodeString(37, '\0', 17).intern();

        // Collect the latest metrics and store them
        HashMap<String, String> payload = MetricsTracker.getInstance().collect();
        // Only a non-empty metrics map is saved, so a run with nothing new adds no empty report
        // entry.
        if (payload.size() > 0) {
            NetworkUtils.saveParams(EventLogger.name(EventLogger.EventCode.REPORT), payload);
        }

        // The lock is held through JSON building, the HTTP post and the clear, so code
        // synchronizing on this collection cannot change it between what was sent and what gets
        // cleared; such code also waits for the whole request.
        synchronized (NetworkUtils.pendingReports) {
            // Check for Pending reports
            if (!NetworkUtils.pendingReports.isEmpty()) {
                try {
                    // Create the JSONObject for records.
                    JSONObject jsonObject = EventLogger.buildReportJson();

                    decodeString(12, '\u6757', 74).intern();

                    // Get the server URL
                    String url = NetworkUtils.getUrl();
                    // If Server URL is empty, throw exception.
                    if (url.isEmpty()) {
                        // Thrown so the catch block below logs it as an error entry with status
                        // -1, while the pending reports stay queued.
                        throw new Exception(decodeString(36, '\0', 86).intern());
                    }

                    decodeString(14, '\0', 122).intern();

                    // Defaults to false when no remote config has been loaded, which avoids
                    // dereferencing null.
                    boolean activeSdk = false;
                    if (StartupThread.remoteConfig != null) {
                        activeSdk = StartupThread.remoteConfig.isActive();
                    }

                    JSONObject response = HttpClientHelper
                            .post(appContext, url, jsonObject.toString(), activeSdk,
                                    CacheMode.remoteConfig);

                    decodeString(19, '\0', 136).intern();
                    // Success is judged by the helper's last recorded status, not by the returned
                    // body; only exactly 200 clears the queue, so a 201 or 204 is treated as a
                    // failure and logged with the response text.
                    if (HttpClientHelper.getLastStatusCode() == 200) {
                        NetworkUtils.pendingReports.clear();
                    } else {
                        // If upload was unsuccessful, log the failure.
                        EventLogger.log(EventLogger.name(EventLogger.EventCode.UPLOAD),
                                EventLogger.name(EventLogger.LogDestination.LOCAL),
                                response.toString(), HttpClientHelper.getLastStatusCode());
                    }
                } catch (Exception e) {
                    // Falls back to the exception's simple class name when it has no message, so
                    // the logged text is never null; -1 marks that no HTTP status applies.
                    EventLogger
                            .log(EventLogger.name(EventLogger.EventCode.UPLOAD),
                                    EventLogger
                                            .name(EventLogger.LogDestination.ERROR),
                                    e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName(),
                                    -1);

                    decodeString(33, '\u5bcf', 155).intern();
                }
            }
            // when there are no pending reports...do nothing
            else {
                decodeString(20, '\ud8dd', 188).intern();
            }
        }
    }
}
