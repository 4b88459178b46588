package com.lordatra.smi.metrics;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.net2.WorkerPool;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.util.SharedPreferencesStore;

/**
 * Tracks accumulated usage in two counters and persists them in shared preferences.
 */
public final class UsageMeter {
    private static volatile long rawUsage = 0L;
    private static volatile long cookedUsage = 0L;
    private static volatile long nextRefreshTs = 0;

    public UsageMeter() {
        if (0 == rawUsage && 0 == cookedUsage && SmiManager.getInstance().getAppContext() != null) {
            if (SharedPreferencesStore.contains(decodeChars(13, '\ue72c', 0).intern())) {
                cookedUsage = SharedPreferencesStore.getLong(decodeChars(13, '\ue72c', 0).intern(), 0L);
            }
            if (SharedPreferencesStore.contains(decodeChars(13, '\000', 13).intern())) {
                rawUsage = SharedPreferencesStore.getLong(decodeChars(13, '\000', 13).intern(), 0L);
            }
        } else {
            decodeChars(14, '\000', 26).intern();
            decodeChars(54, '\000', 40).intern();
            decodeChars(21, '\uba31', 94).intern();
        }
    }

    /**
     * Adds the usage since the last call to one of the two counters.
     *
     * @param apply true to add to the cooked counter, false to add to the raw counter.
     */
    public static void refresh(boolean apply) {
        accumulate(apply);
    }

    /**
     * Returns the larger of the stored and the current total usage, in megabytes.
     *
     * @return usage in megabytes.
     */
    public static long getUsageMb() {
        long curUsage = cookedUsage + rawUsage;
        long tstUsage = WorkerPool.getTotalBytes();
        if (tstUsage < curUsage) {
            tstUsage = curUsage;
        }
        if (tstUsage > 0) {
            // convert to megabytes
            tstUsage = tstUsage / (1024 * 1024);
        }
        return tstUsage;
    }

    private static void reportUsage(String key, long usage) {
        if (usage <= 0) {
            decodeChars(14, '\000', 26).intern();
            decodeChars(23, '\000', 115).intern();
            return;
        }
        if (SmiManager.getInstance().getAppContext() != null) {
            SharedPreferencesStore.putLong(key, usage);
            decodeChars(14, '\000', 26).intern();
            decodeChars(2, '\000', 189).intern();
            decodeChars(7, '\000', 191).intern();
        } else {
            decodeChars(14, '\000', 26).intern();
            decodeChars(51, '\u87ce', 138).intern();
        }
    }

    /**
     * Adds the usage since the last call to the raw counter when apply is false,
     * otherwise to the cooked counter. Does nothing when {@link NetworkUtils#isVpnActive()} returns true.
     */
    public static void updateUsage(boolean apply) {
        boolean update = true;
        try {
            if (NetworkUtils.isVpnActive()) {
                update = false;
                decodeChars(14, '\000', 26).intern();
                decodeChars(17, '\u132e', 198).intern();
            } else {
                if (apply) {
                    update = false;
                }
                accumulate(update);
            }
        } catch (Exception e) {
            decodeChars(14, '\000', 26).intern();
            decodeChars(38, '\000', 215).intern();
        }
    }

    public static void reset() {
        decodeChars(14, '\000', 26).intern();
        decodeChars(24, '\000', 253).intern();
    }

    private static void accumulate(boolean apply) {
        long tstUsage = WorkerPool.getTotalBytes();
        long usage = tstUsage - nextRefreshTs;
        if (usage <= 0) {
            nextRefreshTs = tstUsage;
            return;
        }
        if (apply) {
            cookedUsage += usage;
            reportUsage(decodeChars(13, '\ue72c', 0).intern(), cookedUsage);
        } else {
            rawUsage += usage;
            reportUsage(decodeChars(13, '\000', 13).intern(), rawUsage);
        }
        nextRefreshTs = tstUsage;
    }

    private static long xorSeed;
    private static char[] keyChars;

    private static String decodeChars(int len, char key, int offset) {
        char[] result = new char[len];
        for (int i = 0; i < len; i++) {
            long bits = xorSeed * i;
            char keyChar = (offset + i < keyChars.length ? keyChars[offset + i] : 0);
            result[i] = (char) (keyChar ^ (int) bits ^ (int) key);
        }
        return new String(result);
    }

    static void initKeys() {
        xorSeed = 4762767728441327511L;
        keyChars = new char[]{};
    }

    static {
        initKeys();
    }
}
