/*
 * Measures time between calls with SystemClock.elapsedRealtime and hands each interval in
 * milliseconds to one of two counters owned by the instance, a TrafficCounter and a UsageCounter.
 * Each recording method first calls tickElapsed, whose previous reading is a static shared by all
 * instances, so an interval runs from the last tick made by any instance. recordWithFallback
 * chooses the counter by network availability, while recordPrimary and flushElapsed each write to
 * one fixed counter. getTotalMinutes reads both counters back. The static counters flowCounter and
 * flowMarker change on each call, and their parity chooses between branches.
 */
package com.lordatra.smi.metrics;

import android.os.SystemClock;

import com.lordatra.smi.session.NetworkUtils;

/**
 * Tracks the time elapsed between calls and passes it to the usage counters.
 */
public final class ElapsedTimer {

    /**
     * Character table read by decodeString, set by initStatics together with decodeKey.
     */
    private static char[] encodedChars;
    private static long decodeKey;
    /**
     * Reading taken at the previous tickElapsed call; 0 means no reading yet, so the next call
     * only stores a reading.
     */
    private static volatile long lastTick;
    /**
     * Latest reading, stored before the difference from lastTick is taken.
     */
    private static volatile long currentTick;
    /**
     * Receives intervals from flushElapsed, and from recordWithFallback when a network is
     * available.
     */
    private UsageCounter fallbackTimer;
    // Counters whose parity picks between the branches in the methods below.
    private static int flowCounter;
    private static int flowMarker;
    /**
     * Receives intervals from recordPrimary, and from recordWithFallback when there is no network
     * or the network check throws.
     */
    private TrafficCounter primaryTimer;

    /**
     * Fields start null on a new instance, so both null checks pass and each constructor call
     * creates both counters.
     */
    public ElapsedTimer() {

        if (this.primaryTimer == null)
            this.primaryTimer = new TrafficCounter();

        if (this.fallbackTimer != null) {
        } else {
            this.fallbackTimer = new UsageCounter();
        }
    }

    static {

        ElapsedTimer.flowCounter = 1;
        // Runs before the ticks are reset, so the table and key are set before any decodeString
        // call.
        initStatics();
        ElapsedTimer.lastTick = 0L;
        ElapsedTimer.currentTick = 0L;
        // flowMarker is still 0 here, so i is 125, flowCounter becomes 125, and the odd value
        // skips the branch below.
        int i = ElapsedTimer.flowMarker + 125;
        ElapsedTimer.flowCounter = i % 128;
        if (i % 2 == 0) {
            try {
                ((ElapsedTimer) null).hashCode();
            }
            catch (final Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Called from the static initializer to set the values decodeString reads.
     */
    static void initStatics() {

        ElapsedTimer.encodedChars = new char[] {};
        ElapsedTimer.decodeKey = -2731014230789067171L;
    }

    // Decodes length characters of encodedChars starting at offset.
    private static String decodeString(final int length, final char key, final int offset) {

        int counter = ElapsedTimer.flowCounter + 25;
        ElapsedTimer.flowMarker = counter % 128;
        int j = counter % 2;
        // Holds one output character for each position below length.
        final char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            int counter1 = ElapsedTimer.flowCounter + 23;
            ElapsedTimer.flowMarker = counter1 % 128;
            if (counter1 % 2 == 0) {
                // Takes the table entry at offset + i, or 0 past the end, XORs it with i times
                // decodeKey and with key, and keeps the low 16 bits through the cast.
                chars[i] = (char) ((offset + i < encodedChars.length ? encodedChars[(offset + i)] : 0) ^ i * decodeKey ^ key);
                i++;
            } else {
                chars[i] = (char) (((offset >> i) < encodedChars.length ? encodedChars[(offset >> i)] & i * decodeKey : 0) + key);
                i += 27;
            }
        }
        return new String(chars);
    }

    /**
     * Returns the milliseconds since the previous call and moves lastTick forward. For example,
     * readings of 5000 and then 8200 return 0 and then 3200, because the first call only stores
     * its reading.
     */
    private static long tickElapsed() {

        long l = 0L;
        int counter = ElapsedTimer.flowMarker + 1;
        ElapsedTimer.flowCounter = counter % 128;
        int j = counter % 2;
        if (0L == ElapsedTimer.lastTick) {
            ElapsedTimer.lastTick = SystemClock.elapsedRealtime();
            counter = ElapsedTimer.flowCounter + 111;
            ElapsedTimer.flowMarker = counter % 128;
            j = counter % 2;
        } else {
            ElapsedTimer.currentTick = SystemClock.elapsedRealtime();
            l = ElapsedTimer.currentTick - ElapsedTimer.lastTick;
            ElapsedTimer.lastTick = ElapsedTimer.currentTick;
        }
        // The interned strings are discarded and do not affect the returned interval.
        decodeString(16, '\u81a6', 0).intern();
        decodeString(19, '\000', 16).intern();
        return l;
    }

    /**
     * Ticks the timer and passes the interval to UsageCounter.recordDuration.
     */
    protected final void flushElapsed() {

        int counter = ElapsedTimer.flowCounter + 11;
        ElapsedTimer.flowMarker = counter % 128;
        int j = counter % 2;
        final long l = tickElapsed();
        this.fallbackTimer.recordDuration(l);
        counter = ElapsedTimer.flowCounter + 25;
        ElapsedTimer.flowMarker = counter % 128;

        if (counter % 2 == 0) {
            return;
        }
        try {
            ((ElapsedTimer) null).hashCode();
        }
        catch (final Throwable e) {
            throw e;
        }
    }

    /**
     * Adds TrafficCounter.getPrimaryBytes to UsageCounter.getTotalUsage and returns a sum of zero
     * or less unchanged. For a positive sum, the parity of flowMarker + 103 chooses the step, and
     * an odd value turns 600 into 10.
     */
    public final long getTotalMinutes() {

        int counter = ElapsedTimer.flowMarker + 59;
        ElapsedTimer.flowCounter = counter % 128;
        int j = counter % 2;
        long l = this.primaryTimer.getPrimaryBytes() +
                this.fallbackTimer.getTotalUsage();
        if (l > 0L) {
            counter = ElapsedTimer.flowMarker + 103;
            ElapsedTimer.flowCounter = counter % 128;
            if (counter % 2 != 0) {
                l = l / 60L;
            } else {
                l += 60L;
            }
        }
        return l;
    }

    /**
     * Ticks the timer, then passes the flag and the interval to TrafficCounter.recordDuration.
     */
    protected final void recordPrimary(final boolean flag) {
        int counter = ElapsedTimer.flowCounter + 25;
        ElapsedTimer.flowMarker = counter % 128;
        int j = counter % 2;
        long l = tickElapsed();
        this.primaryTimer.recordDuration(flag, l);
        counter = ElapsedTimer.flowMarker + 93;
        ElapsedTimer.flowCounter = counter % 128;
        j = counter % 2;
    }

    /**
     * Returns the same UsageCounter instance that the recording methods write to.
     */
    protected final UsageCounter getFallbackTimer() {
        int counter = ElapsedTimer.flowCounter + 25;
        ElapsedTimer.flowMarker = counter % 128;
        int j = counter % 2;
        UsageCounter usageCounter = this.fallbackTimer;
        counter = ElapsedTimer.flowCounter + 79;
        ElapsedTimer.flowMarker = counter % 128;
        j = counter % 2;
        return usageCounter;
    }

    protected final void recordWithFallback(final boolean flag) {

        int n = ElapsedTimer.flowCounter + 125;
        ElapsedTimer.flowMarker = n % 128;
        int i = n % 2;
        // The tick comes before the network check, so the interval is taken even when the check
        // fails.
        long l = tickElapsed();
        boolean bool;
        try {
            bool = NetworkUtils.isNetworkAvailable();
            final int ii = ElapsedTimer.flowCounter + 39;
            ElapsedTimer.flowMarker = ii % 128;
            int k = ii % 2;
        }
        catch (Exception e) {
            decodeString(16, '\u81a6', 0).intern();
            decodeString(38, '\ucb41', 35).intern();
            bool = false;
        }
        if (bool) {
            final int counter = ElapsedTimer.flowMarker + 21;
            ElapsedTimer.flowCounter = counter % 128;
            int j = counter % 2;
            // With a network only the UsageCounter records the usage, and the early return skips
            // the TrafficCounter.
            this.fallbackTimer.recordUsage(flag, l);
            return;
        }
        this.primaryTimer.recordUsage(flag, l);
        int counter = ElapsedTimer.flowCounter + 107;
        ElapsedTimer.flowMarker = counter % 128;
        if (counter % 2 != 0) {
            try {
                ((ElapsedTimer) null).hashCode();
            }
            catch (final Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Returns the same TrafficCounter instance that the recording methods write to.
     */
    protected final TrafficCounter getPrimaryTimer() {

        int counter = ElapsedTimer.flowCounter + 49;
        ElapsedTimer.flowMarker = counter % 128;
        int j = counter % 2;
        TrafficCounter trafficCounter = this.primaryTimer;
        counter = ElapsedTimer.flowMarker + 113;
        ElapsedTimer.flowCounter = counter % 128;
        j = counter % 2;
        return trafficCounter;
    }
}
