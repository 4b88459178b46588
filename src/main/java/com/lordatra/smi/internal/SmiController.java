/*
 * Runs one shared controller for a sponsored-data VPN session: it keeps the app's setup, starts
 * and stops the VPN, and reports state changes to listeners. init stores the package, icon and
 * messaging type and may start at once. Every start goes through initSession, which needs API 22
 * (LOLLIPOP_MR1) or later, then startSession, which records the target, registers activity
 * lifecycle callbacks and starts a VpnSetupThread. Setup threads are never started from a process
 * whose name contains "openvpn". Stops and failures build an SmiResult and pass it to the context,
 * if it is a listener, and then to every listener in the static list. Log and key strings are
 * built at run time by decodeString from a table that the static initializer fills first.
 */
package com.lordatra.smi.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.lordatra.freezone.FreeZoneManager;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.VpnLifecycleCallbacks;
import com.lordatra.smi.sdcontrol.SmiResultStore;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.sync.EventLogger;
import com.lordatra.smi.sync2.FlagHolder;
import com.lordatra.smi.util.SharedPreferencesStore;
import com.lordatra.smi.vpn.VpnStateMonitor;
import com.lordatra.smi.wrapper.SmiVPNHandler;

import de.blinkt.openvpn.VpnCore;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Singleton with a private constructor. Its mutable fields are shared by the start, stop and check
 * methods below, and only some of those methods are synchronized.
 */
public class SmiController {
    private static final String TAG;

    static {
        // The table must be filled before decodeString runs, so this call comes before TAG is
        // built from a decoded prefix plus the canonical class name.
        initDecodeTable();
        TAG = decodeString(5, '\uc183', 632).intern() + SmiController.class.getCanonicalName();
    }

    private static SmiController instance = null;

    /**
     * Set only by init. startSession's own package argument goes to targetPackage, so restart and
     * resetSession reuse this value.
     */
    private String packageName;
    private List<String> routes;

    /**
     * Holds the package the VPN is set up for. It is overwritten by startSession and copied from
     * packageName by resetSession. A null or empty value stops any setup thread from starting.
     */
    private String targetPackage;
    private Context context;
    private int notificationIcon;
    /**
     * messaging is the type given to init and reused by restart. currentMessaging is the type of
     * the latest startSession call.
     */
    private VpnType vpnType;
    private MessagingType messaging;
    /**
     * Set to the onBoot argument by stopVpnService and cleared by checkVpnState after it starts a
     * setup thread.
     */
    private boolean stopping = false;
    private final VpnLifecycleCallbacks activityTracker = new VpnLifecycleCallbacks();
    /**
     * sdState is the current state. lastSdState is the copy taken by updateState before each
     * change, so getSdState returns the state before the latest setState.
     */
    private SdState sdState = SdState.SD_NOT_AVAILABLE;
    private SmiResult sdResult = null;
    private MessagingType currentMessaging = MessagingType.NONE;
    private int limitCode;
    private SdState lastSdState = SdState.SD_NOT_AVAILABLE;

    /**
     * Static and synchronized, so listeners outlive any one start and stop cycle. addListener uses
     * an equals check to keep entries unique.
     */
    private static List<SdStateChangeListener> listeners = Collections.synchronizedList(new ArrayList<SdStateChangeListener>());

    /**
     * When true, startSession and checkVpnState do nothing except log. Only stopSd can leave it
     * true, and resetSession clears it.
     */
    private boolean forceStop = false;
    /**
     * Holds the endpoint passed as flEndURL. It is also the suffix of the stored-port key and the
     * argument to NetworkUtils.isFiltered.
     */
    private String sdFilterPackage = null;
    private boolean started = false;
    private String sdToken = null;
    /**
     * Makes registerCallbacks register the tracker at most once per controller.
     */
    private boolean callbacksRegistered;
    private boolean stopRequested = false;
    private static long decodeKey;
    private static char[] decodeTable;

    private SmiController() {

    }

    /**
     * Returns the shared controller instance, creating it on first use
     */
    public static synchronized SmiController getInstance() {
        // getInstance is static synchronized, so the check and the creation run under the class
        // lock and concurrent first calls share one instance.
        if (instance == null) {
            instance = new SmiController();
        }
        return instance;
    }

    public static boolean isNetworkAllowed() {
        return NetworkUtils.hasNetworkAccess();
    }

    public static void clearPending() {
        VpnLifecycleCallbacks.registerVpnListeners();
    }

    public static boolean isVpnActive() {
        return VpnStatus.isVPNActive()==true;
    }


    public static void disableMonitoring() {
        FlagHolder.getInstance().setEnabled(false);
    }

    /**
     * Sorts the telephony network type into one of four labels: CDMA, EDGE, iDEN, GPRS and 1xRTT;
     * the EVDO, HSPA, eHRPD and UMTS family; LTE; and anything else.
     */
    public static String getNetworkGeneration() {
        TelephonyManager manager = (TelephonyManager)
                SmiManager.getInstance().getAppContext().getSystemService(decodeString(5, '\ub966', 549).intern());
        int networkType = manager.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return decodeString(2, '\0', 554).intern();
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return decodeString(2, '\ufdad', 556).intern();
            case TelephonyManager.NETWORK_TYPE_LTE:
                return decodeString(2, '\u1f62', 558).intern();
            // Any type not listed, including unknown and newer radio types, falls through to this
            // label.
            default:
                return decodeString(7, '\uf2f8', 560).intern();
        }
    }

    public static int getStateCode() {
        VpnStateMonitor monitor = VpnStateMonitor.getInstance();
        int connectionLevel = monitor.getConnectionLevel();
        // Logs the level before returning it, so each poll leaves a trace.
        Log.i(TAG, decodeString(30, '\u36b9', 599).intern() + connectionLevel);
        return connectionLevel;
    }

    public static void reportEvent(String sessionToken) {
        SmiManager.getInstance().setSessionToken(sessionToken);
    }

    public static void startSmi() {
        SmiManager.getInstance();
        SmiManager.setMode(decodeString(3, '\0', 629).intern());
    }

    /**
     * Common entry for init, startVpn, restart and startWithExclusions. Below API 22 it only
     * reports SD_NOT_AVAILABLE with the version reason to the given context and the listeners, and
     * leaves every field unchanged.
     */
    private void initSession(String packageName, Context context, int notificationIcon, MessagingType messagingType,
                             List<String> routes, String flEndURL, VpnType vpnType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            SmiResult result = new SmiResult();
            result.setSdState(SdState.SD_NOT_AVAILABLE);
            result.setSdReason(SdReason.SD_NOT_AVAILABLE_ANDROID_VERSION_NOT_SUPPORTED);
            notifyListeners(context, result);
            Log.i(TAG, decodeString(27, '\0', 304).intern());
            return;
        }
        // Passing the application context lets registerCallbacks see an Application and register
        // the tracker.
        startSession(packageName, context.getApplicationContext(), notificationIcon, messagingType, routes, flEndURL, vpnType);
    }

    private void startSession(String packageName, Context context, int notificationIcon, MessagingType messagingType,
                              List<String> routes, String flEndURL, VpnType vpnType) {
        // A null context returns silently, with no result reported.
        if (context == null) {
            return;
        }
        if (forceStop) {
            decodeString(23, '\u1c0d', 0).intern();
            logInfo(decodeString(17, '\ud61e', 23).intern());
            return;
        }
        // These fields are overwritten on every call, so the latest call decides the target,
        // routes and endpoint that later checks use.
        this.context = context;
        this.vpnType = vpnType;
        this.targetPackage = packageName;
        this.routes = routes;
        this.sdFilterPackage = flEndURL;
        currentMessaging = messagingType;
        if (currentMessaging != MessagingType.NONE) {
            decodeString(7, '\0', 40).intern();
            decodeString(6, '\0', 47).intern();
            readProcessName();
            SmiManager.getInstance().markConnected();
            // -1 means no icon was given, so the manager keeps its current one.
            if (notificationIcon != -1) {
                SmiManager.getInstance().setNotificationIcon(notificationIcon);
            }
        }
        // Callbacks are registered before the target checks, so they are in place even when no VPN
        // setup follows.
        registerCallbacks();
        if (targetPackage == null) {
            return;
        }
        if (targetPackage.isEmpty()) {
            return;
        }
        String processName = readProcessName();
        // The VPN's own process never starts setup. Setup runs only in the app's main process.
        if (processName.contains("openvpn")) {
            return;
        }

        String currEndPoint = this.sdFilterPackage;
        VpnStateMonitor.getInstance();
        // Setup runs on a new thread, with the endpoint taken from the field at this moment.
        Thread thread = new VpnSetupThread(targetPackage,this.context, currEndPoint);
        thread.start();
    }

    public final SmiResult getSmiResult() {
        return sdResult;
    }

    public final void setResult(SmiResult sdResult) {
        this.sdResult = sdResult;
    }

    public final int getNotificationIcon() {
        return notificationIcon;
    }

    public final MessagingType getCurrentMessaging() {
        return currentMessaging;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final List<String> getRoutes() {
        return routes;
    }

    public final VpnType getVpnType() {
        return vpnType;
    }

    public final VpnLifecycleCallbacks getActivityTracker() {
        return activityTracker;
    }

    /**
     * Reuses the values stored by init and forces IN_APP with no routes. For example, after
     * init("pkg", ctx, 5, m, false), restart("e") runs initSession("pkg", ctx, 5, m, null, "e",
     * IN_APP). Pending sync is flagged before the session starts.
     */
    public final void restart(String endPoint) {
        SmiManager.getInstance().setPendingSync(true);
        initSession(packageName, context, notificationIcon, messaging, null, endPoint, VpnType.IN_APP);
    }

    /**
     * Same as restart, but the exclusion list is passed on as the route list.
     */
    public final void startWithExclusions(String endPoint, List<String> vpnExclusions) {
        SmiManager.getInstance().setPendingSync(true);
        initSession(packageName, context, notificationIcon, messaging, vpnExclusions, endPoint, VpnType.IN_APP);
    }

    /**
     * Stores the app setup for later restarts and, when autoStart is true, starts at once with no
     * endpoint and no routes. VpnCore is set up only on API 22 or later, matching initSession's
     * gate.
     */
    public final void init(String packageName, Context context, int notificationIcon, MessagingType messagingType, boolean autoStart) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            VpnCore.init(context);
        }
        SmiManager.getInstance().setAppContext(context);
        this.context = context;
        this.packageName = packageName;
        this.notificationIcon = notificationIcon;
        this.messaging = messagingType;
        // The icon is also saved in shared preferences under a fixed key.
        SharedPreferencesStore.putInt(decodeString(6, '\0', 527).intern(), notificationIcon);
        if (autoStart) {
            initSession(packageName, context, notificationIcon, messagingType, null, null, VpnType.IN_APP);
        }
    }

    public final void setStoredPort(int port) {
        // The key carries the current endpoint as a suffix, so each endpoint keeps its own port.
        // getStoredPort returns -1 when none is saved, and clearCache removes the same key.
        SharedPreferencesStore.putInt(SharedPreferencesStore.prefixKey(decodeString(16, '\u9d44', 533).intern(), sdFilterPackage), port);
    }

    public final int getStoredPort() {
        return SharedPreferencesStore.getInt(SharedPreferencesStore.prefixKey(decodeString(16, '\u9d44', 533).intern(), sdFilterPackage), -1);
    }

    public final String getSdToken() {
        decodeString(16, '\u22b6', 583).intern();
        return sdToken;
    }

    public final void setSdToken(String sdToken) {
        decodeString(16, '\0', 567).intern();
        this.sdToken = sdToken;
    }

    public final void setStopRequested(boolean stopRequested) {
        this.stopRequested = stopRequested;
    }

    /**
     * Starts like init with autoStart, but stores none of the app setup fields, so a later restart
     * still uses the values from init.
     */
    public final void startVpn(String packageName, Context context, int notificationIcon, MessagingType messagingType, VpnType vpnType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            VpnCore.init(context);
        }
        initSession(packageName, context, notificationIcon, messagingType, null, null, vpnType);
    }

    public final Context getContext() {
        return context;
    }

    public final synchronized void setState(SdState state) {
        sdState = state;
    }

    public final SdState getState() {
        return sdState;
    }

    /** True when the app asks for sponsored-data messages (its MessagingType is not NONE). */
    public static boolean getMessaging() {
        // Before init, messaging is null and this returns false.
        return getInstance().messaging != null && getInstance().messaging != MessagingType.NONE;
    }

    public final void logMessage(String message) {
        SmiManager.logMessage(message);
    }

    public final void setLimitCode(int limitCode) {
        this.limitCode = limitCode;
    }

    public final boolean hasVpnPermission() {
        if (context != null) {
            // VpnService.prepare returns null once the user has granted VPN consent. With no
            // context, the method answers false.
            if (VpnService.prepare(context) == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops the session. forceStop stays true only when an endpoint is set and it differs from
     * this app's package name. For example, "com.other" against an app package of "com.app" leaves
     * it true, which blocks later startSession and checkVpnState calls until resetSession runs.
     * The result is saved, logged, then sent to listeners after the stop intent is sent.
     */
    public final void stopSd() {
        decodeString(17, '\0', 482).intern();
        forceStop = true;
        if (sdFilterPackage != null) {
            if (sdFilterPackage.equalsIgnoreCase(context.getPackageName())) {
                forceStop = false;
            }
        } else {
            forceStop = false;
        }
        stopRequested = false;
        SmiResult result = new SmiResult();
        result.setSdState(SdState.SD_NOT_AVAILABLE);
        result.setSdReason(SdReason.SD_NOT_AVAILABLE_SD_STOP_API_CALL);
        SmiResultStore.save(result);
        // The snapshot has to come before setState, so lastSdState keeps the state from before the
        // stop.
        updateState();
        setState(result.getSdState());
        String st = decodeString(28, '\0', 499).intern();
        EventLogger.log(EventLogger.name(EventLogger.EventCode.VPN_EVENT),
                EventLogger.name(EventLogger.LogDestination.LOG_FILE),
                st, -1);
        // false here clears stopping, but only outside the VPN process, where the stop intent is
        // actually sent.
        stopVpnService(false);
        notifyListeners(context, result);
    }

    /**
     * Static, so it also works before any instance exists. The context is called first, then each
     * listener in the order it was added.
     */
    public static void notifyListeners(Context context, SmiResult result) {
        if (context instanceof SdStateChangeListener) {
            ((SdStateChangeListener) context).onChange(result);
        }
        // A synchronized list is walked under its own lock.
        synchronized (listeners) {
            // Callbacks run on the caller's thread while the list lock is held, so a call to
            // addListener from another thread waits until they all finish.
            for (SdStateChangeListener sdStateChangeListener : listeners) {
                sdStateChangeListener.onChange(result);
            }
        }
    }

    public final boolean isStopping() {
        return stopping;
    }

    public final boolean isStopRequested() {
        boolean stopRequested = this.stopRequested;
        return stopRequested;
    }

    /**
     * Does nothing inside the VPN process. Elsewhere it sends the handler's stop intent and
     * records onBoot in stopping.
     */
    public final synchronized void stopVpnService(boolean onBoot) {
        if (!readProcessName().contains("openvpn")) {
            decodeString(9, '\u0f6d', 233).intern();
            Intent intent = SmiVPNHandler.getStopIntent(context);
            SmiVPNHandler.startSmiService(context, intent);
            stopping = onBoot;
        }
    }

    /**
     * Sets the started or stopped state
     *
     * @param started
     */
    public final void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Reports a failure with the given reason. Unlike stopSd, it saves nothing to SmiResultStore
     * and does not stop the service.
     */
    public final synchronized void reportFailure(SdReason reason) {
        decodeString(30, '\u3360', 166).intern();
        updateState();
        setState(SdState.SD_NOT_AVAILABLE);

        SmiResult result = new SmiResult();
        result.setSdState(SdState.SD_NOT_AVAILABLE);
        result.setSdReason(reason);
        notifyListeners(context, result);
    }

    /**
     * Get the stored SD state
     * @return state
     */
    public final SdState getSdState() {
        return lastSdState;
    }

    /**
     * Saves and reports whatever result setResult last stored, which may be null. The alert is
     * logged only when NetworkUtils.isFiltered accepts the endpoint.
     */
    public final synchronized void notifyStopped() {
        decodeString(25, '\0', 196).intern();
        String tag = decodeString(12, '\ud1cf', 221).intern();
        if (NetworkUtils.isFiltered(sdFilterPackage)) {
            EventLogger.log(EventLogger.name(EventLogger.EventCode.STATE_EVENT),
                    EventLogger.name(EventLogger.LogDestination.ALERT),
                    tag, -1);
        }
        SmiResultStore.save(sdResult);
        notifyListeners(context, sdResult);
    }

    public static void logInfo(String info) {
        EventLogger.log(EventLogger.name(EventLogger.EventCode.VPN_EVENT),
                EventLogger.name(EventLogger.LogDestination.LOG_FILE),
                info, -1);
    }

    public static void logToLogcat(String message) {
        EventLogger.log(EventLogger.name(EventLogger.EventCode.VPN_EVENT),
                EventLogger.name(EventLogger.LogDestination.LOGCAT),
                message, -1);
    }

    public final synchronized void updateState() {
        // Called just before each setState here, so the copy holds the previous state.
        lastSdState = sdState;
    }

    public final void sendStatus(String msg) {
        // Status messages reach logcat only when NetworkUtils.isFiltered accepts the current
        // endpoint.
        if (NetworkUtils.isFiltered(sdFilterPackage)) {
            EventLogger.log(EventLogger.name(EventLogger.EventCode.SDK_EVENT),
                    EventLogger.name(EventLogger.LogDestination.LOGCAT),
                    msg, -1);
        }
    }

    public final void trackActivity(Activity startActivity) {
        activityTracker.setFallbackActivity(startActivity);
    }

    public final void clearCache() {
        SharedPreferencesStore.remove(SharedPreferencesStore.prefixKey(decodeString(16, '\u9d44', 533).intern(), sdFilterPackage));
    }

    public final boolean isStarted() {
        return started;
    }

    /**
     * Uses the controller's stored context, which is null until init or a start has run. The text
     * is drawn at 1.35 times normal size and the toast is centered.
     */
    public static void showToast(String text, int duration) {
        Context context = SmiController.getInstance().context;
        SpannableStringBuilder spanString = new SpannableStringBuilder(text);
        spanString.setSpan(new RelativeSizeSpan(1.35f), 0, text.length(), 0);
        Toast toast = Toast.makeText(context, spanString, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void addListener(SdStateChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Restarts setup with init's package and no endpoint. An empty package only logs. Outside the
     * VPN process it clears forceStop and starts a setup thread only if no VPN is active, marking
     * stopRequested first. If a VPN is already up, nothing more happens.
     */
    public final void resetSession() {
        targetPackage = packageName;
        registerCallbacks();
        decodeString(18, '\u0ea1', 331).intern();
        if (targetPackage == null || targetPackage.isEmpty()) {
            String mf = decodeString(44, '\0', 410).intern();
            EventLogger.log(EventLogger.name(EventLogger.EventCode.VPN_EVENT),
                    EventLogger.name(EventLogger.LogDestination.LOG_FILE),
                    mf, -1);
            decodeString(28, '\ud130', 454).intern();
        } else {
            String processName = readProcessName();
            if (!processName.contains("openvpn")) {
                forceStop = false;
                if (!VpnStatus.isVPNActive()) {
                    String ms = decodeString(29, '\u57b7', 349).intern();
                    EventLogger.log(EventLogger.name(EventLogger.EventCode.VPN_EVENT),
                            EventLogger.name(EventLogger.LogDestination.LOG_FILE),
                            ms, -1);
                    stopRequested = true;
                    VpnStateMonitor.getInstance();
                    // The endpoint passed is null, unlike checkVpnState, which passes the stored
                    // endpoint.
                    Thread thread = new VpnSetupThread(targetPackage,context,null);
                    thread.start();
                    return;
                }
                decodeString(32, '\0', 378).intern();
            }
        }
    }

    /**
     * While forceStop is set, it only logs. Otherwise, outside the VPN process and with a target
     * and context, it starts a setup thread with the stored endpoint and clears stopping. Unlike
     * resetSession, it does not first check whether a VPN is active.
     */
    public final synchronized void checkVpnState() {
        if (forceStop) {
            decodeString(26, '\u8d8e', 242).intern();
            String message = decodeString(25, '\0', 268).intern();
            EventLogger.log(EventLogger.name(EventLogger.EventCode.VPN_EVENT),
                    EventLogger.name(EventLogger.LogDestination.LOG_FILE),
                    message, -1);
            return;
        }

        String processName = readProcessName();
        if (!processName.contains("openvpn")) {
            if (targetPackage != null && !targetPackage.isEmpty()) {
                if (context != null) {
                    String message = decodeString(11, '\0', 293).intern();
                    EventLogger.log(EventLogger.name(EventLogger.EventCode.VPN_EVENT),
                            EventLogger.name(EventLogger.LogDestination.LOG_FILE),
                            message, -1);
                    String endpoint = sdFilterPackage;
                    VpnStateMonitor.getInstance();
                    Thread thread = new VpnSetupThread(targetPackage,context, endpoint);
                    thread.start();
                    stopping = false;
                }
            }
        }
    }

    /**
     * Registers the activity lifecycle callbacks once, outside the VPN process
     */
    public final void registerCallbacks() {
        if (callbacksRegistered) {
            return;
        }
        // Registration needs an Application. init stores its context as given, so an Activity
        // passed to init without autoStart leaves this returning until startSession stores the
        // application context.
        if (!(context instanceof Application)) {
            return;
        }
        // The flag is set only when registration happens, so a call made in the VPN process leaves
        // it false and a later call can still register.
        if (!readProcessName().contains("openvpn")) {
            callbacksRegistered = true;
            ((Application) context).registerActivityLifecycleCallbacks(activityTracker);
        }
    }

    /**
     * Reads the name of the current process
     */
    private static String readProcessName() {
        // Builds a path around the current process id. Its first line, trimmed, is taken as the
        // process name.
        File file = new File(decodeString(6, '\0', 53).intern() + Process.myPid() + decodeString(8, '\uf611', 59).intern());


        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            return reader.readLine().trim();
        } catch (IOException e) {
            return ""; // the path is a hidden string: unread, the process counts as the app's own
        }
    }


    /**
     * Check if package is a system or updated system package
     *
     * @param packageName
     * @return true if the package carries a system flag
     */
    private static boolean isSystemApp(String packageName) {
        // An empty name, or a package that is not found, gives false. Any of the system flags
        // gives true. For example, flags that include FLAG_SYSTEM make the masked value nonzero,
        // so the result is true.
        boolean isSystemApp = false;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageManager pm = SmiManager.getInstance().getAppContext().getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                if (info != null) {
                    isSystemApp = (info.flags & (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP
                            | ApplicationInfo.FLAG_SYSTEM)) != 0;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            decodeString(22, '\u6148', 124).intern();
        }
        decodeString(17, '\ud9bf', 146).intern();
        decodeString(3, '\0', 163).intern();
        return isSystemApp;
    }

    /**
     * With a null package, it checks this app, or the stored sdToken when the app is not a web app
     * and the endpoint is a different non-empty package. An app counts as installed when the
     * package manager names an installer; if not, it falls back to the system-app check. Any
     * throwable gives false. For example, a non-system app with no installer gives false from both
     * checks.
     */
    public final boolean isInstalledFromStore(String pkg) {
        boolean installed;
        try {
            SmiManager sm = SmiManager.getInstance();
            if (pkg == null) {
                pkg = sm.getAppContext().getPackageName();
                if (!FreeZoneManager.getInstance().isWebApp()) {
                    if (!TextUtils.isEmpty(sdFilterPackage)) {
                        if (!pkg.equalsIgnoreCase(sdFilterPackage)) {
                            decodeString(16, '\u22b6', 583).intern();
                            pkg = sdToken;
                        }
                    }
                }
            }
            decodeString(25, '\0', 67).intern();
            installed = !TextUtils.isEmpty(sm.getAppContext().getPackageManager().getInstallerPackageName(pkg));
        } catch (Throwable t) {
            decodeString(32, '\0', 92).intern();
            return false;
        }
        if (!installed) {
            try {
                return isSystemApp(pkg);
            } catch (Throwable t) {
                decodeString(32, '\0', 92).intern();
                return installed;
            }
        }
        return installed;
    }

    /**
     * Fills decodeTable with a fixed size of 637 chars. The key and the table must both be set
     * before decodeString is first called.
     */
    private static void initDecodeTable () {
        decodeKey = -6902454613762628908L;
        char[] cs = new char[637];
        try {
            // ISO-8859-1 turns each char into one byte, and asCharBuffer pairs bytes in big-endian
            // order into chars.
            java.nio.CharBuffer table = ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer();
            // Copies at most as many chars as the buffer holds, so a short buffer leaves the rest
            // of the array at its default values.
            table.get(cs, 0, Math.min(cs.length, table.remaining()));
            decodeTable = cs;
        } catch (UnsupportedEncodingException e) {
            // The exception is checked, but every Java platform must support ISO-8859-1, so this
            // is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    // Decodes a string from the lookup table with the given length, key and offset
    private static String decodeString(int sz, char key, int offset) {
        // Each output char i is table[offset + i] XOR (i times decodeKey) XOR key, cut to 16 bits.
        // At i = 0 the middle term is zero, so the first char is table[offset] XOR key. offset +
        // sz must not pass 637.
        char[] cs = new char [sz];
        for (int i = 0; i < sz; i++) {
            cs[i] = (char) (decodeTable[offset+i] ^ i*decodeKey ^ key);
        }
        return new String(cs);
    }
};
