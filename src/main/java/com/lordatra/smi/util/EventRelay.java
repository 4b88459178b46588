package com.lordatra.smi.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lordatra.smi.sync.EventLogger;
import com.lordatra.smi.sync.ReportSyncTask;
import com.lordatra.smi.sync.UploadTask;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.session.SessionState;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Utility class for building and scheduling event upload tasks.
 */
public final class EventRelay {
    private static ScheduledFuture periodicTask = null;
    private static ScheduledFuture delayedTask = null;

    public static void cancelPeriodicTask() {
        if (periodicTask != null) {
            decryptString(17, '\u91ca', 179).intern();
            decryptString(25, (char) 0, 310).intern();
            // Cancel the periodic task
            periodicTask.cancel(false);
            periodicTask = null;
        }
    }

    public static void scheduleDelayedUpload(Context context) {
        if (!NetworkUtils.isReportAllowed() || !NetworkUtils.isSyncAllowed()) return;
        decryptString(17, '\u91ca', 179).intern();
        decryptString(45, '\u8231', 265).intern();
        // Schedule an upload task to run once
        ReportSyncTask task = new ReportSyncTask(context);
        NetworkUtils.executor.schedule(task, 20, TimeUnit.SECONDS);
    }

    public static String formatTimestamp() {
        DateFormat formatter = new SimpleDateFormat(decryptString(19, (char) 0, 335).intern());
        formatter.setTimeZone(TimeZone.getTimeZone(decryptString(3, (char) 0, 354).intern()));
        return formatter.format(new Date()).replace(decryptString(1, '\u6dcb', 357).intern(),
                decryptString(1, '\u0a0f', 358).intern());
    }

    public static void schedulePeriodicUpload(Context context) {
        int interval = SessionState.getSettings().getIntervalMinutes();

        if (!NetworkUtils.isReportAllowed() || !NetworkUtils.isSyncAllowed()) return;

        if (periodicTask == null) {
            decryptString(17, '\u91ca', 179).intern();
            decryptString(32, (char) 0, 233).intern();
            decryptString(5, (char) 0, 228).intern();
            // Schedule a task to run periodically and upload any queued events
            ReportSyncTask task = new ReportSyncTask(context);
            periodicTask = NetworkUtils.executor.scheduleWithFixedDelay(task, interval, interval, TimeUnit.MINUTES);
        }
    }

    public static void handleIntent(Intent intent, Context context) {
        Bundle eventData = intent.getExtras();
        String eventType = eventData.getString(decryptString(9, (char) 0, 0).intern());

        HashMap payload = null;
        String payloadKey = decryptString(12, (char) 0, 9).intern();
        if (eventData.containsKey(payloadKey)) {
            payload = (HashMap) eventData.get(payloadKey);
        }

        String secureIdKey = decryptString(5, '\u02f5', 21).intern();
        String secureId = "";
        if (eventData.containsKey(secureIdKey)) {
            secureId = eventData.getString(secureIdKey);
        }

        String ignoredKey = decryptString(11, '\u4592', 26).intern();
        if (eventData.containsKey(ignoredKey)) {
            eventData.getString(ignoredKey);
        }

        String loggingKey = decryptString(4, (char) 0, 37).intern();
        boolean isLogging = true;
        if (eventData.containsKey(loggingKey)) {
            isLogging = eventData.getBoolean(loggingKey);
        }

        String priorityKey = decryptString(3, '\ud9c7', 41).intern();
        boolean isPriority = false;
        if (eventData.containsKey(priorityKey)) {
            isPriority = eventData.getBoolean(priorityKey);
        }

        decryptString(16, '\u6a8a', 44).intern();
        decryptString(14, (char) 0, 60).intern();
        decryptString(7, '\u00da', 74).intern();
        decryptString(13, '\u61ad', 81).intern();
        decryptString(15, (char) 0, 94).intern();
        decryptString(8, (char) 0, 109).intern();
        EventLogger data = new EventLogger(formatTimestamp(), eventType, payload, secureId, isLogging);

        if (isPriority) {
            synchronized (NetworkUtils.priorityQueue) {
                // Keep at most 1000 queued events by dropping the oldest one
                if (NetworkUtils.priorityQueue.size() == 1000) {
                    decryptString(20, '\u1ab0', 117).intern();
                    decryptString(21, (char) 0, 158).intern();
                    NetworkUtils.priorityQueue.poll();
                }

                NetworkUtils.priorityQueue.offer(data);
            }
            // Start a task that will run periodically to sync events
            schedulePeriodicUpload(context);
        } else {
            synchronized (NetworkUtils.eventQueue) {
                // Keep at most 1000 queued events by dropping the oldest one
                if (NetworkUtils.eventQueue.size() == 1000) {
                    decryptString(20, '\u1ab0', 117).intern();
                    decryptString(21, (char) 0, 137).intern();
                    NetworkUtils.eventQueue.poll();
                }

                NetworkUtils.eventQueue.offer(data);
            }

            int uploadTask = SessionState.getSettings().getDelay();
            if (NetworkUtils.isUploadAllowed()) {
                if ((delayedTask == null
                        || delayedTask.isCancelled()
                        || delayedTask.isDone())) {
                    decryptString(17, '\u91ca', 179).intern();
                    decryptString(32, (char) 0, 196).intern();
                    decryptString(5, (char) 0, 228).intern();
                    // Schedule the upload task to run once
                    UploadTask task = new UploadTask(context);
                    delayedTask = NetworkUtils.executor.schedule(task, uploadTask, TimeUnit.MINUTES);
                }
            }
        }
    }

    // Decodes a string from the encoded character table
    private static String decryptString(int length, char xor, int offset) {
        char[] resultChars = new char[length];
        for (int i = 0; i < length; i++) {
            resultChars[i] = (char) (xor ^ ((offset + i < encryptedChars.length ? encryptedChars[offset + i] : 0) ^ ((long) i * decryptKey)));
        }
        return new String(resultChars);
    }

    private static long decryptKey;  // Initialized in static block
    private static char[] encryptedChars;  // Initialized in static block

    static {
        initKeys();
        decryptString(5, (char) 0, 359).intern();
    }

    static void initKeys() {
        decryptKey = 96043997393843263L;
        encryptedChars = new char[]{};
    }
}
