/*
 * A Runnable that moves the shared SmiResultStore state to SD not available with the
 * user-limit-exceeded reason. It first logs an SD_STATE_CHANGED event to the analytics
 * destination. It stops when either access$1200() or access$3100() returns null. Otherwise it
 * writes the state and the reason, calls updateState and notifyState with the stored limit, and
 * reports through NetworkUtils. Last, it passes the limit to access$3200 unless the limit is 7.
 * Every instance shares the static counters with decrypt.
 */
package com.lordatra.smi.sdcontrol;

import com.selvarel.block.CharMixer;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.sync.EventLogger;

final class SdLimitExceededTask implements Runnable {
    /**
     * branchCounter and stepCounter are shared by every instance; each method adds a constant,
     * keeps the sum modulo 128 and uses its parity to choose a branch. Example: stepCounter starts
     * at 1, so the first run computes 1 + 25 = 26, sets branchCounter to 26 and takes the even
     * branch.
     */
    private static int branchCounter;
    private static long keyLong;
    private static int keyInt;
    private static char keyChar = '\u59e1';
    private static int stepCounter = 1;
    /**
     * Limit code handed to notifyState and access$3200; the value 7 skips the final access$3200
     * call.
     */
    private int limit;

    SdLimitExceededTask(int i) {
        this.limit = i;
    }

    // Decodes an obfuscated string.
    private static String decrypt(int shift, String seed, String key, char mask, String data) {
        // Each input starts as its String and is swapped for its char array only when non-null;
        // key and seed must be non-null, because they are later cast, cloned and copied as arrays.
        Object dataSource = data;
        Object keySource = key;
        Object seedSource = seed;
        int counter = branchCounter + 93;
        stepCounter = counter % 128;
        int parity = counter % 2;
        int index = 0;
        if (data != null) {
            int next = stepCounter + 97;
            branchCounter = next % 128;
            if ((next % 2 == 0 ? 0 : 1) != 1) {
                dataSource = data.toCharArray();
            } else {
                dataSource = data.toCharArray();
                try {
                    // Always throws a NullPointerException.
                    ((SdLimitExceededTask) null).superHashCode();
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
        char[] dataChars = (char[]) dataSource;
        if ((key == null ? 1 : 0) == 0) {
            keySource = key.toCharArray();
            int next = branchCounter + 93;
            stepCounter = next % 128;
            int nextParity = next % 2;
        }
        char[] keyChars = (char[]) keySource;
        if ((seed == null ? 0 : 1) == 1) {
            seedSource = seed.toCharArray();
            int next = stepCounter + 61;
            branchCounter = next % 128;
            int nextParity = next % 2;
        }
        // Padding to at least four chars keeps state[(index + 3) % 4] in range for any seed
        // length.
        char[] state = java.util.Arrays.copyOf((char[]) seedSource, Math.max(((char[]) seedSource).length, 4)); // an empty seed reads as zeros
        char[] round = (char[]) keyChars.clone();
        // The mask is folded into the first state char and the shift into the third key char, so
        // key needs at least three chars.
        state[0] = (char) (mask ^ state[0]);
        round[2] += (char) shift;
        int length = dataChars.length;
        char[] result = new char[length];
        // On each pass CharMixer.mixStep advances state and round for the current index before the
        // output char is derived, so the output reads state after that step.
        while ((index >= length ? 65 : 30) == 30) {
            int next = branchCounter + 23;
            stepCounter = next % 128;
            if ((next % 2 != 0 ? 42 : 12) != 12) {
                CharMixer.mixStep(state, round, index);
                result[index] = (char) (int) (dataChars[index] ^ state[(index + 3) % 4] ^ keyLong ^ keyInt ^ keyChar);
                index++;
                continue;
            }
            CharMixer.mixStep(state, round, index);
            result[index] = (char) (int) ((dataChars[index] ^ state[index + 4 >> 5]) * keyLong % keyInt ^ keyChar);
            index += 90;
        }
        return new String(result);
    }

    @Override
    public final void run() {
        int counter = stepCounter + 25;
        branchCounter = counter % 128;
        // Both branches log the same event and make the same null check; parity only moves the
        // counters.
        if ((counter % 2 == 0 ? 99 : 24) != 99) {
            EventLogger.log(EventLogger.name(EventLogger.Event.SD_STATE_CHANGED),
                    EventLogger.name(EventLogger.Destination.ANALYTICS),
                    decrypt(632283341, "", "\0\0\0\0", '\0', "").intern(), -1);
            // Nothing is changed when access$1200() returns null, since the setters below are
            // called on its result.
            if (SmiResultStore.access$1200() == null) {
                return;
            }
        } else {
            EventLogger.log(EventLogger.name(EventLogger.Event.SD_STATE_CHANGED),
                    EventLogger.name(EventLogger.Destination.ANALYTICS),
                    decrypt(632283341, "", "\0\0\0\0", '\0', "").intern(), -1);
            if (SmiResultStore.access$1200() == null) {
                return;
            }
        }
        // The result of access$3100() supplies the context for updateState, notifyState and the
        // report, so a null result ends the task here.
        if (SmiResultStore.access$3100() == null) {
            return;
        }
        int next = branchCounter + 89;
        stepCounter = next % 128;
        int parity = next % 2;
        // The reason is written right after the state and before any update or notification is
        // sent.
        SmiResultStore.access$1200().setSdState(SdState.SD_NOT_AVAILABLE);
        SmiResultStore.access$1200().setSdReason(SdReason.SD_NOT_AVAILABLE_USER_LIMIT_EXCEEDED);
        SmiResultStore.updateState(SmiResultStore.access$3100());
        SmiResultStore.notifyState(SmiResultStore.access$3100(), SmiResultStore.NotificationType.type, this.limit);
        // A failing report is caught, so the limit check and the access$3200 call below still run;
        // the handler calls access$3000() and builds a string that it does not keep.
        try {
            NetworkUtils.report(SmiResultStore.access$3100().getApplicationContext(), SmiResultStore.access$1200(), null);
        } catch (Exception e) {
            SmiResultStore.access$3000();
            decrypt(0, "", "\0\0\0\0", '\0', "").intern();
        }
        int code = this.limit;
        int flag = 1;
        // Only a limit other than 7 reaches access$3200; for example, limit 7 ends the task after
        // the report.
        if ((code == 7 ? 0 : 1) == 1) {
            int check = stepCounter + 75;
            branchCounter = check % 128;
            if ((check % 2 == 0 ? 0 : flag) != 0) {
                SmiResultStore.access$3200(SmiResultStore.access$3100(), this.limit);
                try {
                    // Always throws a NullPointerException.
                    ((SdLimitExceededTask) null).superHashCode();
                    return;
                } catch (Throwable e) {
                    throw e;
                }
            }
            SmiResultStore.access$3200(SmiResultStore.access$3100(), this.limit);
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
