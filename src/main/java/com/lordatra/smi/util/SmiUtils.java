package com.lordatra.smi.util;

import com.lordatra.smi.internal.SmiController;

/**
 * Small checks of the SDK's session.
 */
public final class SmiUtils {
    private SmiUtils() {
    }

    /** True when sponsored data was asked to stop, so the VPN service is not started. */
    public static boolean shouldSkipServiceStart() {
        return SmiController.getInstance().isStopRequested();
    }
}
