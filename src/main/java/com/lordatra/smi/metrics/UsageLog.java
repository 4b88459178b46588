/*
 * Keeps three logs as text: the start time of each session, the end time of each session, and the
 * hour of day for each end. appendStart and appendEnd write each entry followed by a separator
 * string returned by decode, and both lock the instance. The second constructor restores the logs
 * from saved text, which the three getters return for saving. toJson splits the end and hour logs
 * back into integers, puts them into two JSON arrays, and returns null when either log is empty.
 */
package com.lordatra.smi.metrics;

import android.text.TextUtils;

import com.lordatra.smi.session.SessionState;

import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores usage and session logs.
 */
public final class UsageLog {

    /**
     * Key that decode mixes into each output character.
     */
    private static long decodeKey = 8132499342606583320L;

    // Counters whose parity picks between the branches in the methods below.
    private static int flowMarker;
    /**
     * Each log holds entries, and each entry is followed by the separator string from decode.
     */
    private volatile StringBuilder sessionEnds;
    private volatile StringBuilder sessionHours;
    private volatile StringBuilder sessionStarts;

    /**
     * Starts at 1; this counter and flowMarker change on calls, and their parity chooses branches.
     */
    private static int counterFlow = 1;

    public UsageLog() {
        sessionStarts = new StringBuilder();
        sessionEnds = new StringBuilder();
        sessionHours = new StringBuilder();
    }

    /**
     * The parameter order is ends, starts, hours, so callers must match it; a null or empty
     * argument gives an empty log.
     */
    public UsageLog(final String ends, final String starts, final String hours) {
        if (ends == null || ends.isEmpty())
            this.sessionEnds = new StringBuilder();
        else
            this.sessionEnds = new StringBuilder(ends);

        if (starts == null || starts.isEmpty())
            this.sessionStarts = new StringBuilder();
        else
            this.sessionStarts = new StringBuilder(starts);

        if (hours == null || hours.isEmpty())
            this.sessionHours = new StringBuilder();
        else
            this.sessionHours = new StringBuilder(hours);
    }

    // The first character is the seed; every following one is XORed with its index times the seed and the key.
    private static String decode(final String encoded) {
        // Stays null when encoded is null, so reading chars.length below throws a
        // NullPointerException for null input.
        char[] chars = null;
        int i = UsageLog.counterFlow + 3;
        UsageLog.flowMarker = i % 128;
        int j = i % 2;
        if (encoded != null) {
            int k = UsageLog.counterFlow + 95;
            UsageLog.flowMarker = k % 128;
            int m = k % 2;
            chars = encoded.toCharArray();
        }
        char c = chars.length > 0 ? chars[0] : 0; // an empty literal reads as zero
        // One shorter than the input because the seed is not output; Math.max keeps the size at 0
        // for empty input.
        char[] decoded = new char[Math.max(chars.length - 1, 0)];

        for (int index = 1; index < chars.length; index++) {
            // With seed c and key K, the character at index 2 becomes chars[2] ^ 2*c ^ K, cut to
            // 16 bits by the cast.
            decoded[index - 1] = (char) (chars[index] ^ index * c ^ UsageLog.decodeKey);
        }

        return new String(decoded);
    }

    /**
     * Deletes the last separator before splitting, so a log that ends in a separator gives no
     * empty final part. A log with no separator makes lastIndexOf return -1, and deleteCharAt then
     * throws.
     */
    private static String[] splitEncoded(final String joined) {
        final StringBuilder builder = new StringBuilder(joined);
        builder.deleteCharAt(builder.lastIndexOf(decode("").intern()));
        final String[] parts = TextUtils.split(builder.toString(), decode("").intern());
        int i = UsageLog.counterFlow + 41;
        UsageLog.flowMarker = i % 128;
        int j = i % 2;
        return parts;
    }

    /**
     * Locks the instance so that concurrent appends do not interleave in the builder.
     */
    protected final synchronized void appendStart(final long time) {
        this.sessionStarts.append(new StringBuilder().append(time).append(decode("").intern()).toString());
        int i = UsageLog.flowMarker + 3;
        UsageLog.counterFlow = i % 128;
        int j = i % 2;
    }

    /**
     * Any exception in the body, such as a NumberFormatException from Integer.valueOf, passes
     * through rethrow and leaves the method unchecked.
     */
    protected final JSONObject toJson() {
        try {
            String str1 = this.sessionEnds.toString();
            String str2 = this.sessionHours.toString();
            if (str1 != null) {
                int ii = UsageLog.counterFlow + 87;
                UsageLog.flowMarker = ii % 128;
                int i = ii % 2;
                // Both the end log and the hour log must hold text; otherwise the method returns
                // null.
                if (str1.length() > 0 && str2 != null && str2.length() > 0) {
                    JSONObject jsonObject = new JSONObject();
                    JSONArray hourArray = new JSONArray();
                    JSONArray endArray = new JSONArray();
                    int m;
                    for (String hour : splitEncoded(str2)) {
                        int k = UsageLog.counterFlow + 43;
                        UsageLog.flowMarker = k % 128;
                        m = k % 2;
                        // Each part is parsed with Integer.valueOf, so a non-numeric part throws
                        // and reaches the catch.
                        hourArray.put(Integer.valueOf(hour));
                        k = UsageLog.counterFlow + 19;
                        UsageLog.flowMarker = k % 128;
                        m = k % 2;
                    }
                    for (String end : splitEncoded(str1)) {
                        endArray.put(Integer.valueOf(end));
                    }
                    // The hour array is put into the object before the end array.
                    jsonObject.put(decode("").intern(), hourArray);
                    jsonObject.put(decode("").intern(), endArray);
                    decode("").intern();
                    decode("").intern();
                    return jsonObject;
                }
            }
            decode("").intern();
            decode("").intern();
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns a snapshot of the text, so later appends do not change the returned String.
     */
    protected final String getSessionEnds() {
        int n = UsageLog.counterFlow + 1;
        UsageLog.flowMarker = n % 128;
        int i = n % 2;
        final String str = this.sessionEnds.toString();
        int ii = UsageLog.counterFlow + 29;
        UsageLog.flowMarker = ii % 128;
        int i2 = ii % 2;
        return str;
    }

    protected final String getSessionHours() {
        // This getter updates counterFlow from flowMarker, whereas the other getters update
        // flowMarker.
        int n = UsageLog.flowMarker + 19;
        UsageLog.counterFlow = n % 128;
        String str;
        if (n % 2 != 0) {
            str = this.sessionHours.toString();
            return str;
        }
        str = this.sessionHours.toString();
        // Always throws a NullPointerException.
        ((UsageLog) null).hashCode();
        return str;
    }

    /**
     * Returns a snapshot of the start log for saving.
     */
    protected final String getSessionStarts() {
        int n = UsageLog.counterFlow + 107;
        UsageLog.flowMarker = n % 128;
        int i = n % 2;
        final String str = this.sessionStarts.toString();
        int ii = UsageLog.counterFlow + 41;
        UsageLog.flowMarker = ii % 128;
        int i2 = ii % 2;
        return str;
    }

    /**
     * Adds an end time and an hour entry on each call, so the end log and hour log grow together
     * and their parts line up in toJson.
     */
    protected final synchronized void appendEnd(final long time) {
        this.sessionEnds.append(new StringBuilder().append(time).append(decode("").intern()).toString());
        StringBuilder hoursLog = this.sessionHours;
        StringBuilder entry = new StringBuilder();
        GregorianCalendar calendar = new GregorianCalendar();
        long counter = SessionState.getInstance().getCounter();
        // Steps back from now by SessionState's counter taken as milliseconds; at 14:30 local time
        // with a counter of 3600000, the calendar is set to 13:30 and 13 is logged.
        calendar.setTimeInMillis(System.currentTimeMillis() - counter);
        // 11 is Calendar.HOUR_OF_DAY
        int i = calendar.get(11);
        decode("").intern();
        decode("").intern();
        hoursLog.append(entry.append(i).append(decode("").intern()).toString());
        int k = UsageLog.counterFlow + 69;
        UsageLog.flowMarker = k % 128;
        int j = k % 2;
    }

    // Throws the given throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
