/*
 * Ties a VPN SDK to the app's activity lifecycle. On resume it records the visible activity in a
 * static field, registers the OpenVPN state and log listeners unless a sync is pending, launches
 * the permission screen if a flag asks for it, marks the manager as in the foreground and cancels
 * any queued tasks. Pause and destroy both call scheduleVpnCheck, which queues a task that clears
 * the foreground flag and asks the manager to check VPN state, plus a two-second task that turns
 * debug off. The private string helper builds text from a static char table that the static
 * initializer fills.
 */
package com.lordatra.smi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.lordatra.smi.internal.SmiController;
import com.lordatra.smi.internal.SmiVpnListener;
import com.lordatra.smi.internal.VpnStateHandler;
import com.lordatra.smi.sdcontrol.SdSettings;
import com.lordatra.smi.sdcontrol.SmiResultStore;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.ui.VpnPermissionActivity;

import de.blinkt.openvpn.core.VpnStatus;

/**
 * Lifecycle callbacks for VPN state coordination.
 * Registers VPN listeners, starts the VPN permission activity and schedules VPN state checks.
 */
public final class VpnLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Shared by every decodeString call; it is set only by initCharTable, which the static block
     * runs before any instance exists.
     */
    private static char[] charTable;

    /**
     * Two handlers let the check task and the delayed task be cancelled independently; each
     * no-argument Handler binds to the looper of the thread that builds this object.
     */
    private Handler checkHandler = new Handler();
    private Handler taskHandler = new Handler();

    private VpnCheckTask checkTask;
    private DelayedActivityTask delayedTask;

    /**
     * Static and set on resume, cleared on pause; scheduleVpnCheck reads null as meaning no
     * activity is currently resumed.
     */
    private static Activity currentActivity;
    private Activity fallbackActivity;

    /**
     * Other code sets this flag; the next resume clears it before launching the permission
     * activity, so each setting yields one launch.
     */
    public static boolean vpnPermissionPending = false;

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        decodeString(true, new int[]{}, "").intern();
        decodeString(false, new int[]{}, "").intern();
        // Runs only when no sync is pending and the network is ready; any exception from storing
        // or handling result code 100008 is printed and swallowed, so activity creation still
        // completes.
        if (!SmiManager.getInstance().isPendingSync() && NetworkUtils.isNetworkReady()) {
            SmiResult result = NetworkUtils.buildResult(100008);
            try {
                Log.i(decodeString(true, new int[]{}, "").intern(),
                        decodeString(true, new int[]{}, "").intern());
                SmiController.getInstance();
                SmiResultStore.saveResult(result);
                SmiResultStore.releaseActivity(activity);
                NetworkUtils.handleResult(activity, result, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        decodeString(true, new int[]{}, "").intern();
        decodeString(true, new int[]{}, "").intern();

        currentActivity = activity;

        // Ensure listeners are registered
        if(!SmiManager.getInstance().isPendingSync()) {
            VpnStatus.addStateListener(VpnStateHandler.getInstance());
            VpnStatus.addLogListener(SmiVpnListener.getInstance());
        }

        if (vpnPermissionPending) {
            // Cleared before starting the activity so a second resume, such as the return from the
            // permission screen, does not launch it again.
            vpnPermissionPending = false;
            // Start the permission activity
            Intent intent = new Intent(activity, VpnPermissionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Clear activities on top of it
            activity.startActivity(intent);
        }
        SmiManager.getInstance().inForeground = true;
        SmiManager.getInstance().refreshState(activity);

        // A resume within 200 ms of a pause cancels the delayed check, and one within 2000 ms
        // cancels VpnCheckTask, so brief switches between activities leave the VPN state
        // untouched.
        if(checkTask != null) {
            checkHandler.removeCallbacks(checkTask);
        }

        if(delayedTask != null) {
            taskHandler.removeCallbacks(delayedTask);
        }

        // Debug is switched on here and back off by VpnCheckTask two seconds after the last pause
        // or destroy, unless another resume cancels it first.
        if (!SmiManager.getInstance().isEnabled()) {
            SmiManager.getInstance().setDebug(true);
        }

        SdSettings.setContext(activity);
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        decodeString(true, new int[]{}, "").intern();
        decodeString(false, new int[]{}, "").intern();

        // Cleared before scheduling so scheduleVpnCheck sees that nothing is resumed.
        currentActivity = null;
        if(!SmiManager.getInstance().isPendingSync()) {
            // Schedule a VPN state check
            scheduleVpnCheck(activity);
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        decodeString(true, new int[]{}, "").intern();
        decodeString(true, new int[]{}, "").intern();
        // The reverse of pause: destroy does its work only while a sync is pending.
        if(!SmiManager.getInstance().isPendingSync()) {
            return;
        }
        if(NetworkUtils.isNetworkReady()){
            SmiResultStore.releaseActivity(activity);
        }

        // Schedule a VPN state check
        scheduleVpnCheck(activity);
    }

    /**
     * Schedules a VPN state check.
     * Immediately when a sync is pending and no activity is resumed, after 200 ms otherwise.
     */
    private void scheduleVpnCheck(Activity activity) {
        decodeString(true, new int[]{}, "").intern();
        decodeString(true, new int[]{}, "").intern();

        // Cancel any existing delayed task
        if (delayedTask != null) {
            taskHandler.removeCallbacks(delayedTask);
        }

        // The task is replaced even when it is not posted. With a sync pending and an activity
        // already resumed, nothing is queued. With no sync pending, it runs after 200 ms.
        delayedTask = new DelayedActivityTask(activity);

        if(SmiManager.getInstance().isPendingSync()) {
            if(currentActivity == null) {
                // A 1 ms delay runs the task on a following pass of the message loop rather than
                // inside this callback.
                taskHandler.postDelayed(delayedTask, 1);
            }
        } else {
            taskHandler.postDelayed(delayedTask, 200);
        }

        if(checkTask != null) {
            checkHandler.removeCallbacks(checkTask);
        }
        // Recreated on each call, so debug turns off 2000 ms after the most recent pause or
        // destroy.
        checkTask = new VpnCheckTask();
        checkHandler.postDelayed(checkTask, 2000);
    }

    /**
     * Registers VPN state listeners with OpenVPN core.
     */
    public static void registerVpnListeners() {
        // Same registration as in onActivityResumed, but without the pending-sync check.
        VpnStatus.addStateListener(VpnStateHandler.getInstance());
        VpnStatus.addLogListener(SmiVpnListener.getInstance());
    }

    static void initCharTable() {
        charTable = new char[]{};
    }

    final class DelayedActivityTask implements Runnable {

        /**
         * Keeps a reference to the activity until the task runs or is cancelled.
         */
        private Activity activity;

        public DelayedActivityTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            // Set to false first so that checkVpnState sees the app as being in the background.
            SmiManager.getInstance().inForeground = false;
            SmiManager.getInstance().checkVpnState(activity);
        }
    }

    public final class VpnCheckTask implements Runnable {

        @Override
        public final void run() {
            SmiManager.getInstance().setDebug(false);
        }
    }

    public final Activity getCurrentActivity() {
        // Falls back to the activity given to setFallbackActivity while none is resumed; this may
        // return null if neither is set.
        return currentActivity == null ? fallbackActivity : currentActivity;
    }

    public final void setFallbackActivity(Activity fallbackActivity) {
        this.fallbackActivity = fallbackActivity;
    }

    /**
     * Decodes a string from the character table: unmasks it with the bit mask,
     * rotates it, optionally reverses it and subtracts the shift.
     */
    private static String decodeString(boolean reverse, int[] params, String mask) {
        // Params hold up to four ints, in order: offset, length, shift and rotation. Length chars
        // are copied from charTable starting at offset, so the table must hold offset plus length
        // entries. Any Throwable is rethrown unchanged through sneakyThrow.
        try {
            byte[] maskBytes;
            try {
                maskBytes = mask != null ? mask.getBytes("") : null;
            } catch (java.io.UnsupportedEncodingException emptied) {
                maskBytes = new byte[0]; // the mask's data is not part of this source
            }
            // Missing parameters count as zero.
            int offset = params.length > 0 ? params[0] : 0;
            int length = params.length > 1 ? params[1] : 0;
            int shift = params.length > 2 ? params[2] : 0;
            int rotation = params.length > 3 ? params[3] : 0;
            char[] chars = new char[length];
            System.arraycopy(charTable, offset, chars, 0, length);
            if (maskBytes != null) {
                char[] unmasked = new char[length];
                char previous = '\0';
                // Each output char is twice its input, plus the mask bit when that byte is 1,
                // minus the previous output. For example, inputs 5 and 7 with mask bytes 0 and 1
                // give 10-0=10 and then 14+1-10=5. The mask needs at least length bytes.
                for (int i = 0; i < length; i++) {
                    if (maskBytes[i] != 1) {
                        unmasked[i] = (char) ((chars[i] << 1) - previous);
                    } else {
                        unmasked[i] = (char) ((chars[i] << 1) + 1 - previous);
                    }
                    previous = unmasked[i];
                }
                chars = unmasked;
            }
            // Rotates left: with length 5 and rotation 2, "abcde" becomes "cdeab".
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                System.arraycopy(copy, 0, chars, length - rotation, rotation);
                System.arraycopy(copy, rotation, chars, 0, length - rotation);
            }
            if (reverse) {
                char[] reversed = new char[length];
                for (int i = 0; i < length; i++) {
                    reversed[i] = chars[length - i - 1];
                }
                chars = reversed;
            }
            // Subtracts shift from every char; a shift of 1 turns "b" into "a".
            if (shift > 0) {
                for (int i = 0; i < length; i++) {
                    chars[i] -= shift;
                }
            }
            return new String(chars);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @SuppressWarnings("unchecked")
    private static <U extends Throwable> RuntimeException sneakyThrow(Throwable th) throws U {
        throw (U) th;
    }

    static {
        // Fills charTable before any lifecycle callback can call decodeString.
        initCharTable();
        vpnPermissionPending = false;
    }
}
