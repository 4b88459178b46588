package com.lordatra.smi.sdcontrol;

import android.content.Context;

import com.lordatra.smi.SmiResult;

/**
 * Tells the user about a reached limit, the way the app asks for it, through SmiResultStore's
 * notification.
 */
public final class SdNotifier {
    public enum DisplayType {
        NONE,
        SYSTEM_NOTIFICATION,
        BACKGROUND_NOTIFICATION,
        POPUP
    }

    private SdNotifier() {
    }

    public static void saveResult(SmiResult result) {
        SmiResultStore.save(result);
    }

    public static void show(Context context, DisplayType type, int limitCode) {
        if (type != DisplayType.NONE) {
            SmiResultStore.showNotification(context, SmiResultStore.NotificationType.DATA_USAGE, limitCode);
        }
    }

    public static void dismiss(Context context) {
        SmiResultStore.clearNotifications(context);
    }
}
