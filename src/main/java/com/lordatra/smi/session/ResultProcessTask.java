/*
 * Finishes one network check: it cancels the pending NetworkUtils task when the given NetworkUtils
 * holds no error, and hands the result and that error to NetworkUtils.process. It logs a
 * state-change event for non-WIFI results when process returns true. Text is restored from pairs
 * of chars run through a block decipher with four fixed keys.
 */
package com.lordatra.smi.session;

import android.content.Context;

import com.selvarel.block.BlockDecipher;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.sdcontrol.SmiResultStore;

final class ResultProcessTask implements Runnable {
    private static final char KEY_0 = '\ud42b';
    private static final char KEY_1 = '\u6fcd';
    private static final char KEY_2 = '\uf956';
    private static final char KEY_3 = '\uaa06';
    private Context context;
    private NetworkUtils networkUtils;
    private SmiResult result;

    ResultProcessTask(NetworkUtils networkUtils, Context context, SmiResult result) {
        this.networkUtils = networkUtils;
        this.context = context;
        this.result = result;
    }

    @Override
    public final void run() {
        // Cancellation happens only when getError returns null; with an error the task is left as
        // it is.
        if (NetworkUtils.task != null) {
            if (NetworkUtils.getError(this.networkUtils) == null) {
                NetworkUtils.task.cancel(false);
            }
        }
        try {
            if (NetworkUtils.process(this.context, this.result, NetworkUtils.getError(this.networkUtils))) {
                if (this.result.getSdState() != SdState.WIFI) {
                    SmiResultStore.logEvent(SmiManager.getInstance().getAppContext(), SmiResultStore.NotificationType.STATE_CHANGED, this.networkUtils.getState());
                }
            }
        } catch (Exception e) {
            decode("").intern();
        }
    }

    // Decodes an obfuscated string literal two chars at a time; the first decoded char holds the length.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        char[] decoded = new char[chars.length];
        char[] pair = new char[2];
        for (int i = 0; i < chars.length; i += 2) {
            pair[0] = chars[i];
            pair[1] = chars[i + 1];
            BlockDecipher.decryptBlock(pair, KEY_0, KEY_1, KEY_2, KEY_3);
            decoded[i] = pair[0];
            decoded[i + 1] = pair[1];
        }
        // The first decoded char is a length, so the text is the next length chars; the encoded
        // input must have an even length, since each step reads two chars.
        char length = decoded[0];
        return new String(decoded, 1, length);
    }
}
