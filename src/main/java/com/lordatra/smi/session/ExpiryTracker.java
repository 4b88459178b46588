/*
 * Keeps a static list of AppListCache entries, created lazily, that addEntry appends to and
 * clearEntries empties. Entries are added only after isAllowed accepts the class and package
 * names. addEntry turns an end time into a count of unitMillis units still remaining, and uses
 * defaultExpiryMs when that time has already passed. decodeString builds strings by XOR-ing data
 * characters with a mixed buffer and the three seed fields, which the static block sets before its
 * first call.
 */
package com.lordatra.smi.session;

import com.selvarel.block.CharMixer;
import com.lordatra.freezone.applist.AppListCache;
import java.util.ArrayList;

public final class ExpiryTracker {
    private static long seedLong;
    private static int seedInt;
    private static char seedChar;
    private static ArrayList<AppListCache> entries = null;
    /**
     * Divisor that turns milliseconds into units: with 2, a 60000 ms gap becomes 30000 units.
     */
    private static long unitMillis = 2L;
    private static long defaultExpiryMs = 60000L;

    private static void initSeeds() {
        seedLong = 0L;
        seedInt = 0;
        seedChar = '\u406c';
    }

    static {
        initSeeds();
        decodeString('\ua8ac', "", "", "\0\0\0\0", -542660934).intern();
    }

    /**
     * Adds a new entry if the caller passes {@link #isAllowed(String, String)}.
     *
     * @param endTime end time in milliseconds; a time not in the future is moved forward by the default expiry.
     */
    public static void addEntry(long endTime, String pkgName, String clsName) {
        if (!isAllowed(clsName, pkgName)) {
            return;
        }
        long timeNow = System.currentTimeMillis();
        long now = System.currentTimeMillis();
        // An end time at or before now gets defaultExpiryMs added. For example, an end time 1000
        // ms in the past leaves 59000 ms, which is 29500 units.
        if (endTime <= now) {
            endTime += defaultExpiryMs;
        }
        long diff = endTime - now;
        diff /= unitMillis;
        // Fall back to the default expiry when the remaining time is not positive.
        if (diff <= 0) {
            diff = defaultExpiryMs / unitMillis;
        }
        decodeString('\u9175', "", "", "\0\0\0\0", 0).intern();
        decodeString('\0', "", "", "\0\0\0\0", -1116328713).intern();
        decodeString('\u9175', "", "", "\0\0\0\0", 0).intern();
        decodeString('\u56b2', "", "", "\0\0\0\0", 0).intern();
        long startTime = timeNow + diff;
        if (startTime != 0) {
            AppListCache entry = new AppListCache((byte) 0);
            decodeString('\0', "", "", "\0\0\0\0", 552791172).intern();
            // The list is created on the first accepted add, so clearEntries does nothing while it
            // is still null.
            if (entries == null) {
                entries = new ArrayList<AppListCache>();
            }
            entries.add(entry);
            return;
        }
        decodeString('\0', "", "", "\0\0\0\0", 0).intern();
    }

    private static boolean isAllowed(String clsName, String pkgName) {
        // Any non-empty class name passes on its own, while a package name passes only when it
        // equals the decoded string.
        if ((clsName != null && !clsName.isEmpty())
                || (pkgName != null && !pkgName.isEmpty()
                && pkgName.equals(decodeString('\u3579', "", "", "\0\0\0\0", 1044450714).intern()))) {
            return true;
        }
        decodeString('\0', "", "", "\0\0\0\0", 0).intern();
        decodeString('\u0d07', "", "", "\0\0\0\0", 378656546).intern();
        return false;
    }

    /**
     * Clear all entries.
     */
    public static void clearEntries() {
        if (entries != null) {
            entries.clear();
        }
    }

    private static String decodeString(char key, String seedText, String data, String state, int shift) {
        char[] stateChars = state != null ? state.toCharArray() : null;
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] seedChars = seedText != null ? seedText.toCharArray() : null;
        char[] mixed = seedChars.clone();
        char[] counter = stateChars.clone();
        mixed[0] = (char)(mixed[0] ^ key);
        counter[2] = (char)(counter[2] + shift);
        char[] result = new char[dataChars.length];

        for(int i = 0; i < dataChars.length; ++i) {
            CharMixer.mixStep(mixed, counter, i);
            // The char-with-long XOR widens to long, and the cast keeps only the low 16 bits of
            // the combined value.
            result[i] = (char)(dataChars[i] ^ mixed[(i + 3) % 4] ^ seedLong ^ seedInt ^ seedChar);
        }

        return new String(result);
    }
}
