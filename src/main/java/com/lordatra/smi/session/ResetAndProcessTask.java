/*
 * Clears stored results and processes a given SmiResult again, using the application context from
 * the SmiManager singleton.
 */
package com.lordatra.smi.session;

import android.content.Context;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.sdcontrol.SmiResultStore;

final class ResetAndProcessTask implements Runnable {
    private static final long KEY = 3398411677096876386L;
    private SmiResult result;

    ResetAndProcessTask(SmiResult result) {
        this.result = result;
    }

    @Override
    public final void run() {
        try {
            Context appContext = SmiManager.getInstance().getAppContext();
            // Without an app context, neither the reset nor the processing runs.
            if (appContext != null) {
                SmiResultStore.reset(appContext);
                NetworkUtils.process(appContext, this.result, null);
            }
        } catch (Exception e) {
            decode("").intern();
        }
        decode("").intern();
        decode("").intern();
    }

    // Decodes an obfuscated string literal; the first char is the per-position key step.
    private static String decode(String encoded) {
        // Position 0 holds the step; each later char is XORed with its index times the step and
        // with the low 16 bits of KEY, so the output is one char shorter than the input.
        char[] chars = encoded.toCharArray();
        char step = chars[0];
        char[] decoded = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            decoded[i - 1] = (char) (int) (chars[i] ^ i * step ^ KEY);
        }
        return new String(decoded);
    }
}
