/*
 * TrafficCounter adds up session durations in whole seconds into two long totals, two
 * short-session counts and two UsageLog session logs, and writes each change to
 * SharedPreferencesStore under keys that decodeString rebuilds from stringTable. The constructor
 * loads saved values first. After that, recordUsage and recordDuration are the entry points. Each
 * drops non-positive durations, converts milliseconds to seconds, and then, based on its boolean
 * argument and either NetworkUtils.isPrimaryActive or SmiManager's enabled state, sends the
 * seconds to one of four private accumulators or to a count. Log entries change only while
 * FlagHolder is enabled, and initStorage clears the logs and counts but keeps the two totals.
 */
package com.lordatra.smi.metrics;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.sync2.FlagHolder;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.util.SharedPreferencesStore;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps running totals, short-session counters and two session logs (primary and secondary),
 * all persisted in the shared preferences store.
 */
public final class TrafficCounter {

    /**
     * Mixed into every character that decodeString rebuilds, together with the per-call key and
     * the character's index.
     */
    private static long stringKey = -3213833043672041438L;
    /**
     * stepCounter and stepOffset are static, so every instance and every method call reads and
     * rewrites the same two values, and decodeString's loop depends on them.
     */
    private static int stepCounter = 0;
    private static int stepOffset = 1;
    /**
     * Packed characters that decodeString reads by offset and length; it is filled once in the
     * static block and shared by all instances.
     */
    private static char[] stringTable;

    static {
        char[] destination = new char[863];
        try {
            try {
                // The bytes are viewed as big-endian chars, two bytes per char; the bulk get
                // throws BufferUnderflowException and copies nothing unless at least 863 chars
                // remain.
                ByteBuffer.wrap("".getBytes("ISO-8859-1"))
                    .asCharBuffer().get(destination, 0, destination.length);
            } catch (java.nio.BufferUnderflowException emptied) {
                // The table's data is not part of this source: it stays zero-filled.
            }
        } catch (Throwable e) {
            // rethrow lets a checked exception, such as UnsupportedEncodingException from
            // getBytes, leave the static initializer without being wrapped.
            throw rethrow(e);
        }
        stringTable = destination;
    }

    /**
     * Total added by {@link #accumulateWithPrimary} and {@link #accumulateWithSecondary}.
     */
    private volatile long primaryBytes;
    /**
     * Total added by {@link #accumulateOnPrimary} and {@link #accumulateSecondaryBytes}.
     */
    private volatile long secondaryBytes;
    /**
     * How many short sessions were counted by {@link #bumpSmallCount}.
     */
    private volatile int smallCount = 0;
    /**
     * How many short sessions were counted while the primary network was not active.
     */
    private volatile int largeCount = 0;

    /**
     * Session log stored under the primary keys.
     */
    private UsageLog primaryRecord;

    /**
     * Session log stored under the secondary keys.
     */
    private UsageLog secondaryRecord;

    /**
     * Instantiates a new Traffic counter, and looks for current statistics saved in the SharedPreferences database.
     * If found, loads them into memory.
     */
    public TrafficCounter() {

        // In a new instance the fields start at 0 and null, so each value is loaded only if its
        // key is present; getLong and getInt defaults of 0 match the field defaults.
        if (0L == primaryBytes &&
                SharedPreferencesStore.contains(decodeString(32, '\0', 0).intern()))
            primaryBytes = SharedPreferencesStore.getLong(decodeString(32, '\0', 0).intern(), 0L);

        if (0L == secondaryBytes &&
                SharedPreferencesStore.contains(decodeString(32, '\u7629', 32).intern()))
            secondaryBytes = SharedPreferencesStore.getLong(decodeString(32, '\u7629', 32).intern(), 0L);

        if (smallCount == 0 &&
                SharedPreferencesStore.contains(decodeString(42, '\0', 64).intern()))
            smallCount = SharedPreferencesStore.getInt(decodeString(42, '\0', 64).intern(), 0);

        if (largeCount == 0 &&
                SharedPreferencesStore.contains(decodeString(43, '\ucdc9', 106).intern()))
            largeCount = SharedPreferencesStore.getInt(decodeString(43, '\ucdc9', 106).intern(), 0);

        if (primaryRecord == null) {
            // A missing key yields null for that part, and UsageLog receives ends, starts and
            // hours in that order, possibly null.
            final String storedEnds = SharedPreferencesStore.contains(decodeString(28, '\0', 149).intern())
                    ? SharedPreferencesStore.getString(decodeString(28, '\0', 149).intern(), null) : null;

            final String storedStarts = SharedPreferencesStore.contains(decodeString(28, '\0', 177).intern())
                    ? SharedPreferencesStore.getString(decodeString(28, '\0', 177).intern(), null) : null;

            final String storedHours = SharedPreferencesStore.contains(decodeString(25, '\u7c87', 205).intern())
                    ? SharedPreferencesStore.getString(decodeString(25, '\u7c87', 205).intern(), null) : null;

            primaryRecord = new UsageLog(storedEnds, storedStarts, storedHours);
        } else {
            decodeString(20, '\0', 230).intern();
            decodeString(44, '\0', 250).intern();
        }

        // Same loading as the primary log, but reads the three secondary keys that
        // accumulateWithSecondary and accumulateSecondaryBytes write.
        if (secondaryRecord == null) {
            final String storedEnds = SharedPreferencesStore.contains(decodeString(29, '\u9bca', 294).intern())
                    ? SharedPreferencesStore.getString(decodeString(29, '\u9bca', 294).intern(), null) : null;

            final String storedStarts = SharedPreferencesStore.contains(decodeString(29, '\0', 323).intern())
                    ? SharedPreferencesStore.getString(decodeString(29, '\0', 323).intern(), null) : null;

            final String storedHours = SharedPreferencesStore.contains(decodeString(26, '\0', 352).intern())
                    ? SharedPreferencesStore.getString(decodeString(26, '\0', 352).intern(), null) : null;

            secondaryRecord = new UsageLog(storedEnds, storedStarts, storedHours);
        } else {
            decodeString(20, '\0', 230).intern();
            decodeString(48, '\0', 378).intern();
        }
    }

    /**
     * @return The session ends of the primary log.
     */
    public final String getPrimaryKey() {
        stepOffset = (stepCounter + 93) % 128;
        // This is the string accumulateWithPrimary stores under the primary ends key after each
        // append.
        String sessionEnds = primaryRecord.getSessionEnds();
        stepCounter = (stepOffset + 103) % 128;
        return sessionEnds;
    }

    /**
     * @return The session ends of the secondary log.
     */
    public final String getSecondaryKey() {
        stepOffset = (stepCounter + 87) % 128;
        return secondaryRecord.getSessionEnds();
    }

    /**
     * @return The session starts of the primary log.
     */
    public final String getPrimaryLabel() {
        stepCounter = (stepOffset + 17) % 128;
        String sessionStarts = primaryRecord.getSessionStarts();
        stepCounter = (stepOffset + 113) % 128;
        return sessionStarts;
    }

    /**
     * @return The session starts of the secondary log.
     */
    public final String getSecondaryLabel() {
        stepCounter = (stepOffset + 77) % 128;
        String sessionStarts = secondaryRecord.getSessionStarts();
        stepOffset = (stepCounter + 9) % 128;
        return sessionStarts;
    }

    /**
     * @return The secondary log as JSON.
     */
    @SuppressWarnings("WeakerAccess")
    public final JSONObject getSecondaryJson() {

        stepCounter = (stepOffset + 41) % 128;

        // toJson is built from secondaryRecord as it is in memory, which may hold entries added
        // since the last load.
        JSONObject jSONObject = secondaryRecord.toJson();
        stepOffset = (stepCounter + 35) % 128;

        return jSONObject;
    }

    /**
     * @return The primary log as JSON.
     */
    @SuppressWarnings("WeakerAccess")
    public final JSONObject getPrimaryJson() {

        stepOffset = (stepCounter + 111) % 128;

        // toJson is built from primaryRecord as it is in memory.
        JSONObject jSONObject = primaryRecord.toJson();
        final int step = stepOffset + 21;
        stepCounter = step % 128;
        if (step % 2 == 0) return jSONObject;

        // deliberately throws a NullPointerException
        ((Object) null).hashCode();
        return jSONObject;
    }

    /**
     * Handles a long session: positive seconds that AnalyticsReporter.isWithinDay accepts are
     * added to primaryBytes and saved. When FlagHolder is enabled, they are also appended to the
     * primary log's ends, and the log's ends and hours are saved.
     */
    private void accumulateWithPrimary(final int periodSec) {
        stepOffset = (stepCounter + 109) % 128;
        if (periodSec > 0) {
            stepCounter = (stepOffset + 91) % 128;
            if (AnalyticsReporter.isWithinDay(periodSec)) {
                stepOffset = (stepCounter + 99) % 128;
                // The total is in seconds despite its name; for example, 120 plus a 45-second
                // session gives 165, which is written under the same key the constructor reads.
                primaryBytes = primaryBytes + periodSec;
                SharedPreferencesStore.putLong(decodeString(32, '\0', 0).intern(), primaryBytes);
                decodeString(20, '\0', 230).intern();
                decodeString(27, '\0', 648).intern();
                if (FlagHolder.getInstance().isEnabled()) {
                    // The strings are saved after the append, so what is stored includes the new
                    // entry; starts are not saved here.
                    primaryRecord.appendEnd(periodSec);
                    SharedPreferencesStore.putString(decodeString(28, '\0', 149).intern(),
                            primaryRecord.getSessionEnds());
                    SharedPreferencesStore.putString(decodeString(25, '\u7c87', 205).intern(),
                            primaryRecord.getSessionHours());
                    decodeString(20, '\0', 230).intern();
                    decodeString(27, '\0', 675).intern();
                    primaryRecord.getSessionEnds();
                    decodeString(20, '\0', 230).intern();
                    decodeString(24, '\u745b', 702).intern();
                    primaryRecord.getSessionHours();
                }
            }
        }
        stepCounter = (stepOffset + 105) % 128;
    }

    /**
     * Adds positive seconds to secondaryBytes without the isWithinDay check, and appends them to
     * the primary log's starts when FlagHolder is enabled.
     */
    private void accumulateOnPrimary(final int periodSec) {
        stepCounter = (stepOffset + 7) % 128;
        if (periodSec > 0) {
            stepOffset = (stepCounter + 7) % 128;
            secondaryBytes = secondaryBytes + periodSec;
            SharedPreferencesStore.putLong(decodeString(32, '\u7629', 32).intern(), secondaryBytes);
            decodeString(20, '\0', 230).intern();
            decodeString(27, '\u55b9', 594).intern();
            if (FlagHolder.getInstance().isEnabled()) {
                // Only the starts string is saved afterward, under the primary starts key.
                primaryRecord.appendStart(periodSec);
                SharedPreferencesStore.putString(decodeString(28, '\0', 177).intern(),
                        primaryRecord.getSessionStarts());
                decodeString(20, '\0', 230).intern();
                decodeString(27, '\u9db0', 621).intern();
                primaryRecord.getSessionStarts();
            }
        }
    }

    /**
     * Like accumulateWithPrimary, it adds to primaryBytes after the isWithinDay check, but it
     * appends to the secondary log's ends and saves that log's ends and hours.
     */
    private void accumulateWithSecondary(final int periodSec) {
        if (periodSec > 0) {
            stepOffset = (stepCounter + 47) % 128;
            if (AnalyticsReporter.isWithinDay(periodSec)) {
                primaryBytes = primaryBytes + periodSec;
                SharedPreferencesStore.putLong(decodeString(32, '\0', 0).intern(), primaryBytes);
                decodeString(20, '\0', 230).intern();
                decodeString(28, '\u2898', 782).intern();
                if (FlagHolder.getInstance().isEnabled()) {
                    secondaryRecord.appendEnd(periodSec);
                    SharedPreferencesStore.putString(decodeString(29, '\u9bca', 294).intern(),
                            secondaryRecord.getSessionEnds());
                    SharedPreferencesStore.putString(decodeString(26, '\0', 352).intern(),
                            secondaryRecord.getSessionHours());
                    decodeString(20, '\0', 230).intern();
                    decodeString(28, '\0', 810).intern();
                    secondaryRecord.getSessionEnds();
                    decodeString(20, '\0', 230).intern();
                    decodeString(25, '\u2ab8', 838).intern();
                    secondaryRecord.getSessionHours();
                }
            }
        }
        stepCounter = (stepOffset + 85) % 128;
    }

    /**
     * Increments smallCount and saves it at once; unlike the log updates, it does not check
     * FlagHolder itself.
     */
    private void bumpSmallCount() {
        stepCounter = (stepOffset + 99) % 128;
        smallCount += 1;
        SharedPreferencesStore.putInt(decodeString(42, '\0', 64).intern(), smallCount);
        decodeString(20, '\0', 230).intern();
        decodeString(35, '\0', 523).intern();
        stepOffset = (stepCounter + 23) % 128;
    }

    /**
     * Adds positive seconds to secondaryBytes and saves the total; when FlagHolder is enabled it
     * appends them to the secondary log's starts and saves that string.
     */
    private void accumulateSecondaryBytes(final int periodSec) {
        stepCounter = (stepOffset + 105) % 128;
        if (periodSec > 0) {
            secondaryBytes += periodSec;
            SharedPreferencesStore.putLong(decodeString(32, '\u7629', 32).intern(), secondaryBytes);
            decodeString(20, '\0', 230).intern();
            decodeString(28, '\0', 726).intern();
            if (FlagHolder.getInstance().isEnabled()) {
                stepOffset = (stepCounter + 65) % 128;
                secondaryRecord.appendStart(periodSec);
                SharedPreferencesStore.putString(decodeString(29, '\0', 323).intern(), secondaryRecord.getSessionStarts());
                decodeString(20, '\0', 230).intern();
                decodeString(28, '\u1d7a', 754).intern();
                secondaryRecord.getSessionStarts();
            }
        }
        stepOffset = (stepCounter + 51) % 128;
    }

    /**
     * Decodes a string from the packed character table.
     */
    private static String decodeString(int length, char key, int offset) {
        stepOffset = (stepCounter + 5) % 128;
        int index = 0;
        char[] chars = new char[length];
        while (index < length) {
            final int step = stepOffset + 111;
            stepCounter = step % 128;
            if (step % 2 == 0) {
                // For index 0 the product is 0, so the first character is just the table character
                // XORed with key; later characters also mix in a multiple of stringKey.
                chars[index] = (char) (stringTable[offset + index] ^ index * stringKey ^ key);
                index++;
                continue;
            }
            chars[index] = (char) (stringTable[offset << index] - index / stringKey - key);
            index += 120;
        }
        // Callers intern the result, so repeated lookups of the same key share one String
        // instance.
        String result = new String(chars);
        stepCounter = (stepOffset + 1) % 128;
        return result;
    }

    /**
     * Records a session of the given duration.
     *
     * @param endedOnPrimary Whether the duration goes to the start accumulators.
     * @param durationMs     Duration of the session in milliseconds.
     */
    protected final void recordUsage(final boolean endedOnPrimary, final long durationMs) {

        decodeString(20, '\0', 230).intern();
        decodeString(22, '\u2b97', 482).intern();

        // non-positive time - just ignore.
        if (durationMs <= 0) {
            decodeString(20, '\0', 230).intern();
            decodeString(37, '\ue1f0', 445).intern();
            return;
        }
        stepOffset = (stepCounter + 57) % 128;
        // Integer division truncates: 1999 ms becomes 1 s, and 999 ms becomes 0 s, which every
        // accumulator then ignores because it requires a positive period.
        final long seconds = durationMs / 1000L;
        // Sessions flagged as ended on the primary network go to the start accumulators. If the
        // primary network is now inactive, they go to secondaryBytes and the secondary starts;
        // otherwise to secondaryBytes and the primary starts.
        if (endedOnPrimary) {
            final int periodSec = (int) seconds;
            if (!NetworkUtils.isPrimaryActive()) {
                accumulateSecondaryBytes(periodSec);
                stepOffset = (stepCounter + 79) % 128;
                return;
            }
            stepCounter = (stepOffset + 119) % 128;
            accumulateOnPrimary(periodSec);
            return;
        }

        // A session shorter than the short-session limit adds no time. While FlagHolder is
        // enabled, it counts in smallCount if the primary network is active, otherwise in
        // largeCount.
        if (seconds < NetworkUtils.getShortSessionLimit()) {
            if (FlagHolder.getInstance().isEnabled()) {
                final int step = stepCounter + 1;
                stepOffset = step % 128;
                if (step % 2 != 0) {
                    if (NetworkUtils.isPrimaryActive()) {
                        bumpSmallCount();
                        return;
                    }
                } else {
                    final boolean primaryActive = NetworkUtils.isPrimaryActive();
                    // deliberately throws a NullPointerException
                    ((Object) null).hashCode();
                    if (primaryActive) {
                        bumpSmallCount();
                        return;
                    }
                }
                // Reached only for a short session while the primary network is inactive; the new
                // count is saved under the key the constructor reads for largeCount.
                largeCount = largeCount + 1;
                SharedPreferencesStore.putInt(decodeString(43, '\ucdc9', 106).intern(), largeCount);
                decodeString(20, '\0', 230).intern();
                decodeString(36, '\u271a', 558).intern();
            }
            return;
        }

        // Sessions at or above the limit go to the end accumulators; both add to primaryBytes, and
        // they differ only in which log receives the entry.
        if (NetworkUtils.isPrimaryActive()) {
            accumulateWithPrimary((int) seconds);
        } else {
            accumulateWithSecondary((int) seconds);
        }
    }

    /**
     * Records a session of the given duration.
     *
     * @param isPrimaryActive Whether the duration goes to the secondary accumulators.
     * @param durationMS      Duration of the session in milliseconds.
     */
    @SuppressWarnings("WeakerAccess")
    protected final void recordDuration(final boolean isPrimaryActive, final long durationMS) {

        decodeString(20, '\0', 230).intern();
        decodeString(19, '\u9c83', 504).intern();

        if (durationMS <= 0) {
            decodeString(20, '\0', 230).intern();
            decodeString(37, '\ue1f0', 445).intern();
            return;
        }
        final int step = stepOffset + 5;
        stepCounter = step % 128;
        long seconds;
        if (step % 2 != 0) {
            seconds = durationMS ^ 1000L;
        } else {
            // Whole seconds, truncated as in recordUsage.
            seconds = durationMS / 1000L;
        }

        // With isPrimaryActive true, SmiManager's state picks the target: disabled goes to
        // secondaryBytes and the secondary starts, enabled goes to primaryBytes and the secondary
        // ends. No short-session check is made on this path.
        if (isPrimaryActive) {
            if (!SmiManager.getInstance().isEnabled()) {
                accumulateSecondaryBytes((int) seconds);
                return;
            }
            stepOffset = (stepCounter + 45) % 128;
            accumulateWithSecondary((int) seconds);
            stepCounter = (stepOffset + 109) % 128;
            return;
        }

        // With isPrimaryActive false and SmiManager enabled, a short session calls bumpSmallCount
        // without checking FlagHolder and never touches largeCount; a longer one goes to
        // accumulateWithPrimary.
        if (SmiManager.getInstance().isEnabled()) {

            if (seconds < NetworkUtils.getShortSessionLimit()) {
                stepOffset = (stepCounter + 113) % 128;
                bumpSmallCount();
            } else {
                accumulateWithPrimary((int) seconds);
            }
        } else {
            // With SmiManager disabled, any positive duration goes to secondaryBytes and the
            // primary starts, whatever its length.
            accumulateOnPrimary((int) seconds);
        }
    }

    /**
     * Resets stored session data, but only while FlagHolder is enabled. It removes eight keys (the
     * six log strings and the two counts), replaces both logs with empty ones, and zeroes both
     * counts. primaryBytes, secondaryBytes and their keys are left unchanged.
     */
    @SuppressWarnings("WeakerAccess")
    protected final void initStorage() {
        stepCounter = (stepOffset + 109) % 128;
        if (FlagHolder.getInstance().isEnabled()) {
            List<String> keys = new ArrayList<>();
            keys.add(decodeString(28, '\0', 149).intern());
            keys.add(decodeString(28, '\0', 177).intern());
            keys.add(decodeString(29, '\u9bca', 294).intern());
            keys.add(decodeString(29, '\0', 323).intern());
            keys.add(decodeString(25, '\u7c87', 205).intern());
            keys.add(decodeString(26, '\0', 352).intern());
            keys.add(decodeString(42, '\0', 64).intern());
            keys.add(decodeString(43, '\ucdc9', 106).intern());
            // The stored keys are removed before the in-memory state is reset, so a later
            // constructor finds neither the old logs nor the old counts.
            SharedPreferencesStore.removeAll(keys);

            primaryRecord = new UsageLog();
            secondaryRecord = new UsageLog();

            largeCount = 0;
            smallCount = 0;
        }
        stepCounter = (stepOffset + 55) % 128;
    }

    /**
     * @return The total added by the session-end accumulators.
     */
    @SuppressWarnings("WeakerAccess")
    public final long getPrimaryBytes() {

        stepCounter = (stepOffset + 43) % 128;

        // The total is read once from the volatile field, so the value returned is the one that
        // was current at that moment.
        final long total = primaryBytes;

        stepCounter = (stepOffset + 35) % 128;
        return total;
    }

    /**
     * @return How many short sessions were counted by {@link #bumpSmallCount}.
     */
    @SuppressWarnings("WeakerAccess")
    public final int getSmallCount() {

        stepOffset = (stepCounter + 61) % 128;

        // Reflects only increments from bumpSmallCount since the last load or initStorage reset.
        final int count = smallCount;
        stepCounter = (stepOffset + 45) % 128;
        return count;
    }

    /**
     * @return How many short sessions were counted while the primary network was not active.
     */
    @SuppressWarnings("WeakerAccess")
    public final int getLargeCount() {

        stepOffset = (stepCounter + 91) % 128;
        // Increased only in recordUsage, for a short session while the primary network is
        // inactive.
        final int count = largeCount;
        stepOffset = (stepCounter + 107) % 128;
        return count;
    }

    /**
     * Rethrows any throwable without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the compiler asks for no handler,
        // and the unchecked cast is erased, so the original throwable is thrown as it is.
        throw (T) thrown;
    }

}
