/*
 * Declares one test that tells whether a given Intent should be handled.
 */
package com.lordatra.smi.monitor;

import android.content.Intent;

public interface IntentFilterCheck {
    public boolean shouldHandleIntent(Intent intent);
}
