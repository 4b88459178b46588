/*
 * Keeps three persisted counters (a total of long durations, a second running total, and a count
 * of short durations) and a session log, loading them from the shared preferences store when
 * constructed and writing each change back at once. recordUsage and recordDuration turn a
 * millisecond duration into whole seconds and send it to addPeriod, addTotal or incrementCount,
 * chosen by a flag and the NetworkUtils threshold. The log is appended and saved only while
 * FlagHolder reports enabled, and reset clears the stored keys and the values in memory under that
 * same flag.
 */
package com.lordatra.smi.metrics;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.sync2.FlagHolder;
import com.lordatra.smi.util.SharedPreferencesStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Tracks usage counters and persists them in the shared preferences store.
 */
public final class UsageCounter {

    /**
     * Mixed into every character decode produces, so together with the table it fixes each
     * preference key this class reads and writes.
     */
    private static long stringKey = 1325671954094373301L;
    private static char[] encoded = {};

    /**
     * Seconds added by addTotal; restored in the constructor and zeroed by reset.
     */
    private volatile long totalUsage;
    /**
     * Seconds added by addPeriod; restored in the constructor and zeroed by reset.
     */
    private volatile long periodUsage;
    /**
     * Number of durations below the threshold, stored as an int.
     */
    private volatile int count = 0;
    /**
     * Session log; addTotal and addPeriod need it to be non-null when the flag is on.
     */
    private UsageLog store;

    public UsageCounter() {
        // In a new object every field still holds its default, so each value is loaded whenever
        // its key exists, and a missing key leaves zero.
        if (totalUsage == 0 && SharedPreferencesStore.contains(decode(30, '\0', 0).intern())) {
            totalUsage = SharedPreferencesStore.getLong(decode(30, '\0', 0).intern(), 0);
        }
        if (periodUsage == 0 && SharedPreferencesStore.contains(decode(30, '\u23f7', 30).intern())) {
            periodUsage = SharedPreferencesStore.getLong(decode(30, '\u23f7', 30).intern(), 0);
        }
        if (count == 0 && SharedPreferencesStore.contains(decode(28, '\0', 60).intern())) {
            count = SharedPreferencesStore.getInt(decode(28, '\0', 60).intern(), 0);
        }
        // store is null in a newly built object, so the log is always rebuilt here from the stored
        // strings, each left null when absent.
        if (store == null) {
            String sessionEnd = null;
            String sessionHours = null;
            String sessionStart = null;
            if (SharedPreferencesStore.contains(decode(26, '\u62e1', 88).intern())) {
                sessionEnd = SharedPreferencesStore.getString(decode(26, '\u62e1', 88).intern(), null);
            }
            if (SharedPreferencesStore.contains(decode(26, '\0', 114).intern())) {
                sessionStart = SharedPreferencesStore.getString(decode(26, '\0', 114).intern(), null);
            }
            if (SharedPreferencesStore.contains(decode(27, '\uf87e', 140).intern())) {
                sessionHours = SharedPreferencesStore.getString(decode(27, '\uf87e', 140).intern(), null);
            }
            store = new UsageLog(sessionEnd, sessionStart, sessionHours);
            return;
        }
        decode(20, '\0', 167).intern();
        decode(37, '\0', 187).intern();
    }

    /**
     * Ignores non-positive values and values that isWithinDay rejects; with the flag on it also
     * appends to the log and saves both the end and hours strings.
     */
    private void addTotal(int seconds) {
        if (seconds <= 0) {
            return;
        }
        if (!AnalyticsReporter.isWithinDay(seconds)) {
            return;
        }
        totalUsage += seconds;
        SharedPreferencesStore.putLong(decode(30, '\0', 0).intern(), totalUsage);
        decode(20, '\0', 167).intern();
        decode(22, '\0', 224).intern();
        if (FlagHolder.getInstance().isEnabled()) {
            store.appendEnd((long)seconds);
            SharedPreferencesStore.putString(decode(26, '\u62e1', 88).intern(), store.getSessionEnds());
            SharedPreferencesStore.putString(decode(27, '\uf87e', 140).intern(), store.getSessionHours());
            decode(20, '\0', 167).intern();
            decode(22, '\u3706', 246).intern();
            store.getSessionEnds();
            decode(20, '\0', 167).intern();
            decode(19, '\0', 268).intern();
            store.getSessionHours();
        }
    }

    /**
     * Unlike addTotal there is no day check, and only the start string is saved.
     */
    private void addPeriod(int seconds) {
        if (seconds <= 0) {
            return;
        }
        periodUsage += seconds;
        SharedPreferencesStore.putLong(decode(30, '\u23f7', 30).intern(), periodUsage);
        decode(20, '\0', 167).intern();
        decode(22, '\u2838', 287).intern();
        if (FlagHolder.getInstance().isEnabled()) {
            store.appendStart((long)seconds);
            SharedPreferencesStore.putString(decode(26, '\0', 114).intern(), store.getSessionStarts());
            decode(20, '\0', 167).intern();
            decode(22, '\0', 309).intern();
            store.getSessionStarts();
        }
    }

    /**
     * Decodes a string from the encoded character table.
     */
    private static String decode(int length, char key, int offset) {
        // Each character is the table entry at offset+i (0 past the table's end) XORed with the
        // low 16 bits of i*stringKey and with key; for i=0 the product is 0, so the first
        // character is just entry^key.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) ((offset + i < encoded.length ? encoded[offset + i] : 0) ^ i * stringKey ^ key);
        }
        return new String(chars);
    }

    /**
     * Counts durations too short for addTotal and saves the new count right away.
     */
    private void incrementCount() {
        count++;
        SharedPreferencesStore.putInt(decode(28, '\0', 60).intern(), count);
        decode(20, '\0', 167).intern();
        decode(29, '\0', 331).intern();
    }

    public final int getCount() {
        return count;
    }

    /**
     * Integer division truncates, so 2500 ms becomes 2 s; with a threshold of 5 that goes to
     * incrementCount, while 7000 ms gives 7 s and goes to addTotal, and a true isDataMap sends
     * either one to addPeriod.
     */
    protected final void recordUsage(boolean isDataMap, long duration) {
        decode(20, '\0', 167).intern();
        decode(21, '\u1156', 409).intern();
        if (duration > 0) {
            long seconds = duration / 1000;
            if (isDataMap) {
                addPeriod((int)seconds);
            } else {
                if (seconds >= NetworkUtils.getThreshold()) {
                    addTotal((int)seconds);
                } else {
                    incrementCount();
                }
            }
            return;
        }
        decode(20, '\0', 167).intern();
        decode(30, '\u5e59', 379).intern();
    }

    public final long getTotalUsage() {
        return totalUsage;
    }

    /**
     * Same conversion as recordUsage, but the route depends on SmiManager: when it is enabled the
     * threshold picks addTotal or incrementCount, and when it is disabled the seconds go to
     * addPeriod.
     */
    protected final void recordDuration(long duration) {
        decode(20, '\0', 167).intern();
        decode(19, '\0', 360).intern();
        if (duration > 0) {
            long seconds = duration / 1000;
            if (SmiManager.getInstance().isEnabled()) {
                if (seconds >= NetworkUtils.getThreshold()) {
                    addTotal((int)seconds);
                } else {
                    incrementCount();
                }
            } else {
                addPeriod((int)seconds);
            }
            return;
        }
        decode(20, '\0', 167).intern();
        decode(30, '\u5e59', 379).intern();
    }

    /**
     * Returns the log's session-end string, the value saved under the first log key.
     */
    public final String getStoredPrimary() {
        return store.getSessionEnds();
    }

    public final String getStoredSecondary() {
        return store.getSessionStarts();
    }

    /**
     * Removes all six stored keys in one call and then resets memory to match; while FlagHolder is
     * disabled nothing is cleared.
     */
    protected final void reset() {
        if (FlagHolder.getInstance().isEnabled()) {
            List<String> keys = new ArrayList<>();
            keys.add(decode(26, '\u62e1', 88).intern());
            keys.add(decode(26, '\0', 114).intern());
            keys.add(decode(27, '\uf87e', 140).intern());
            keys.add(decode(30, '\0', 0).intern());
            keys.add(decode(30, '\u23f7', 30).intern());
            keys.add(decode(28, '\0', 60).intern());
            SharedPreferencesStore.removeAll(keys);
            store = new UsageLog();
            count = 0;
            totalUsage = 0;
            periodUsage = 0;
        }
    }

    /**
     * Delegates to the current log, so after reset it reflects the new UsageLog.
     */
    public final JSONObject toJson() {
        return store.toJson();
    }
}
