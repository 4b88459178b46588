/*
 * A Runnable that, given a status code and a tag, calls SmiResultStore.access$3400 with the tag
 * unless NetworkUtils reports being enabled and the code is the SD-available code. Before that
 * check it calls access$3000() and builds a string through decodeKeyString. decodeKeyString
 * unpacks int pairs into chars and runs them through FeistelCipher with a copy of the shared key
 * schedule.
 */
package com.lordatra.smi.sdcontrol;

import com.selvarel.block.FeistelCipher;
import com.lordatra.smi.SdState;
import com.lordatra.smi.session.NetworkUtils;

final class SdStatusUpdateTask implements Runnable {
    private static int stepCounter = 1;
    private static int branchCounter;
    /**
     * Shared by every instance; each decodeKeyString call works on a clone, so any change crypt
     * makes to its key array stays local to that call.
     */
    private static int[] keySchedule = {};
    private int statusCode;
    private String tag;

    SdStatusUpdateTask(int i, String str) {
        this.statusCode = i;
        this.tag = str;
    }

    // Decodes an obfuscated string packed as pairs of ints.
    private static String decodeKeyString(int[] data, int length) {
        int counter = stepCounter + 59;
        branchCounter = counter % 128;
        int parity = counter % 2;
        char[] block = new char[4];
        char[] result = new char[data.length << 1];
        int[] key = (int[]) keySchedule.clone();
        for (int index = 0; (index >= data.length ? 1 : 0) != 1; index += 2) {
            block[0] = (char) (data[index] >> 16);
            block[1] = (char) data[index];
            int nextIndex = index + 1;
            block[2] = (char) (data[nextIndex] >> 16);
            block[3] = (char) data[nextIndex];
            FeistelCipher.crypt(block, key, false);
            int offset = index << 1;
            result[offset] = block[0];
            result[offset + 1] = block[1];
            result[offset + 2] = block[2];
            result[offset + 3] = block[3];
        }
        String decoded = new String(result, 0, length);
        int next = branchCounter + 29;
        stepCounter = next % 128;
        if (next % 2 != 0) {}
        return decoded;
    }

    @Override
    public final void run() {
        int counter = stepCounter + 85;
        branchCounter = counter % 128;
        int parity = counter % 2;
        SmiResultStore.access$3000();
        decodeKeyString(new int[]{}, 26).intern();
        checkStatus: {
            // access$3400 runs when NetworkUtils is not enabled, or when it is enabled and the
            // code is anything but SD available; for example, enabled with the available code
            // skips it. Both parity arms make the same comparison.
            if ((!NetworkUtils.isEnabled() ? 21 : 9) == 9) {
                int next = branchCounter + 17;
                stepCounter = next % 128;
                if ((next % 2 != 0 ? 22 : 62) != 62 ? this.statusCode == SdState.SD_AVAILABLE.getStatusCode()
                        : this.statusCode == SdState.SD_AVAILABLE.getStatusCode()) {
                    break checkStatus;
                }
            }
            SmiResultStore.access$3400(this.tag);
            int next = branchCounter + 93;
            stepCounter = next % 128;
            int nextParity = next % 2;
        }
        int last = stepCounter + 21;
        branchCounter = last % 128;
        if (last % 2 == 0) {}
    }
}
