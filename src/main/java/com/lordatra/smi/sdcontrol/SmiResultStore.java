package com.lordatra.smi.sdcontrol;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lordatra.freezone.ui.DisconnectVpnActivity;
import com.lordatra.smi.SdState;

import com.lordatra.smi.SmiResult;
import com.lordatra.smi.internal.SmiController;
import com.lordatra.smi.session.NetworkUtils;

/**
 * Keeps the last SmiResult of the session and shows the sponsored-data state notifications, with
 * their texts from SdSettings; while free data is on, the notification opens DisconnectVpnActivity.
 */
public final class SmiResultStore {
    public enum NotificationType {
        STATE_CHANGED,
        type,
        STATE_UPDATE,
        DEFAULT,
        SD_STATE,
        DATA_USAGE,
        NONE,
        NOTIFICATION,
        POPUP,
        BOTH
    }

    static final String CHANNEL_ID = "sd_state";
    static final int NOTIFICATION_ID = 4242;
    private static volatile SmiResult stored;
    private static volatile Context context;
    private static volatile Activity activity;

    private SmiResultStore() {
    }

    public static SmiResult getStored() {
        return stored;
    }

    public static void save(SmiResult result) {
        stored = result;
    }

    public static void store(SmiResult result) {
        save(result);
    }

    public static void saveResult(SmiResult result) {
        save(result);
    }

    public static void storeResult(SmiResult result) {
        save(result);
    }

    public static void storeContext(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext();
        }
    }

    public static void releaseActivity(Activity current) {
        if (activity == current) {
            activity = null;
        }
    }

    /** Forgets the stored result. */
    public static void clearStored(Context ctx) {
        stored = null;
    }

    /** Forgets the stored result and removes the notification. */
    public static void reset(Context ctx) {
        clearStored(ctx);
        clearNotifications(ctx);
    }

    /** Shows the notification of the current SD state. */
    public static void updateState(Context ctx) {
        showNotification(ctx, NotificationType.SD_STATE, SdSettings.getCurrentState());
    }

    public static void logEvent(Context ctx, NotificationType type, int state) {
        SdSettings.setCurrentState(state);
    }

    /**
     * Shows the text of the SD state (or of the limit code) in the SDK's notification; NONE shows
     * nothing.
     */
    public static void showNotification(Context ctx, NotificationType type, int state) {
        if (ctx == null || type == NotificationType.NONE) {
            return;
        }
        storeContext(ctx);
        NotificationManager manager = ctx.getSystemService(NotificationManager.class);
        if (manager == null) {
            return;
        }
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
        Notification.Builder notification = new Notification.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(SmiController.getInstance().getNotificationIcon())
                .setContentText(SdSettings.getStateMessage(state));
        if (state == SdState.SD_AVAILABLE.getStatusCode()) {
            // While free data is on, the notification leads to the screen that disconnects it.
            Intent disconnect = new Intent(ctx, DisconnectVpnActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notification.setContentIntent(PendingIntent.getActivity(ctx, 0, disconnect, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(NOTIFICATION_ID, notification.build());
    }

    public static void postNotification(Context ctx, NotificationType type, int state) {
        showNotification(ctx, type, state);
    }

    public static void notifyState(Context ctx, NotificationType type, int state) {
        showNotification(ctx, type, state);
    }

    public static void clearNotifications(Context ctx) {
        NotificationManager manager = ctx == null ? null : ctx.getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }

    /** A usage limit was hit: SdLimitExceededTask marks the stored result and tells the user. */
    public static void report(int limit) {
        NetworkUtils.executor.execute(new SdLimitExceededTask(limit));
    }

    static SmiResult access$1200() {
        return stored;
    }

    static Context access$3100() {
        return context;
    }

    static Activity access$3000() {
        return activity;
    }

    static void access$3200(Context ctx, int limit) {
        showNotification(ctx, NotificationType.DATA_USAGE, limit);
    }

    static void access$3400(String tag) {
        updateState(context);
    }
}
