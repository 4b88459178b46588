/*
 * Holds the SDK's process-wide session settings as a singleton and starts sponsored-data
 * connections. connect and connectSimple validate the token and context and record the package
 * name. They then initialize SmiIntentService and NetworkUtils and turn a NetworkUtils request
 * status into an SmiResult; the connectSimple path may run a ConnectionCheckThread and join it.
 * Attempts that reach the request step end by registering one NetworkChangeReceiver on the stored
 * application context. refreshState and checkVpnState post or clear notifications from SdSettings
 * based on the debug, connected and pause flags, and setAllowedList persists the allowed app list.
 */
package com.lordatra.smi;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.webkit.URLUtil;

import com.lordatra.smi.metrics.AnalyticsReporter;
import com.lordatra.smi.monitor.ConnectionStateHandler;
import com.lordatra.smi.monitor.NetworkChangeReceiver;
import com.lordatra.smi.sdcontrol.SdSettings;
import com.lordatra.smi.sdcontrol.SmiResultStore;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.sync.EventLogger;
import com.lordatra.smi.sync2.ConfigSyncThread;
import com.lordatra.smi.sync2.StartupThread;
import com.lordatra.smi.sync2.StringTable;
import com.lordatra.smi.util.SharedPreferencesStore;

import de.blinkt.openvpn.core.VpnStatus;

import lombok.SneakyThrows;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public final class SmiManager {
    // Encoded character table from which the class's strings are decoded
    private static char[] encodedChars;
    /**
     * XORed into each decoded char after being multiplied by the char's index.
     */
    private static long stringKey;

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static SmiManager instance = null;
    /**
     * -1 means unset; getNotificationIcon then loads the value from preferences.
     */
    private int notificationIcon = -1;
    private boolean enabled = true;
    /**
     * Set by init or markConnected. refreshState and checkVpnState post notifications only while
     * it is true.
     */
    private boolean connected = false;

    /**
     * This field is public, and no method in this class writes it. It chooses which branch runs in
     * refreshState and checkVpnState.
     */
    public boolean debug = false;
    /** Set while one of the app's activities is in the foreground (VpnLifecycleCallbacks). */
    public boolean inForeground = false;
    private static String mode;

    /**
     * Stops init from starting a second session while one is running. The session worker clears it
     * when it finishes.
     */
    private boolean started = false;

    /**
     * Non-null means registerReceiver has already registered, so later calls return at once.
     */
    private NetworkChangeReceiver receiver = null;
    private Context appContext;
    private String sessionToken;
    private String packageName;
    /**
     * Recorded by setDebug(true) and used by setDebug(false) to report elapsed milliseconds.
     */
    private long startTime = 0;

    /**
     * Stays null until setAllowedList runs. Once it holds a non-empty list, further setAllowedList
     * calls are ignored.
     */
    private List<String> allowedList = null;

    private boolean pendingSync = false;
    /**
     * When true, refreshState returns before posting any notification.
     */
    private boolean paused = false;

    static {
        // Runs when the class loads, so the table exists before any decodeString call, including
        // the one in the static logMessage.
        initEncodedChars();
    }

    private SmiManager() {
    }

    @SneakyThrows
    static void initEncodedChars() {
        stringKey = 3038761889715421046L;
        // The ranges decoded in this class fit together with no gaps: 0+11, 11+20, 31+31, and so
        // on, up to 527+17=544, which is exactly this length.
        char[] chars = new char[544];
        try {
            // ByteBuffer.asCharBuffer reads the bytes as big-endian UTF-16 pairs, so the table
            // needs 1088 bytes to fill its 544 chars.
            ByteBuffer.wrap(""
                .getBytes("")).asCharBuffer().get(chars, 0, 544);
        } catch (java.io.UnsupportedEncodingException | java.nio.BufferUnderflowException emptied) {
            // The table's data is not part of this source: it stays zero-filled.
        }
        encodedChars = chars;
    }

    // Decodes length chars starting at offset of the encoded table
    private static String decodeString(int offset, int length, char key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // XOR binds more loosely than *, so each char is table ^ (i * stringKey) ^ key. The
            // char cast keeps the low 16 bits of the long result. Index 0 gets nothing from
            // stringKey. Any range that runs past 544 throws ArrayIndexOutOfBoundsException.
            chars[i] = (char) (encodedChars[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }

    /** The mode the SDK runs sponsored data in (SmiController.startSmi). */
    public static void setMode(final String newMode) {
        mode = newMode;
    }

    public static void logMessage(final String message) {
        // Appends the fixed suffix at offset 527 and logs the message at the default level and
        // destination.
        EventLogger.log(EventLogger.name(EventLogger.LogLevel.DEFAULT),
                EventLogger.name(EventLogger.LogDestination.DEFAULT),
                message + decodeString(527, 17, '\0').intern(), -1);
    }

    public static void log(final String message, final EventLogger.LogLevel level) {
        EventLogger.log(EventLogger.name(level),
                EventLogger.name(EventLogger.LogDestination.DEFAULT), message, -1);
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    public synchronized static SmiManager getInstance() {
        if (instance == null) {
            instance = new SmiManager();
        }
        return instance;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void init(final Context context, final int notificationIcon, final boolean connected,
                     final String app) {
        // The icon and connected flag are stored before the started check, so a repeated call
        // still updates them even though it starts no new session.
        this.notificationIcon = notificationIcon;
        this.connected = connected;

        if (started) {
            Log.i(decodeString(11, 20, '\u35c4').intern(), decodeString(90, 23, '\u977d').intern());
            return;
        }

        started = true;
        // A non-empty app replaces packageName and resets the config expiry; otherwise the earlier
        // packageName stays.
        if (app != null && !app.isEmpty()) {
            packageName = app;
            ConfigSyncThread.resetExpiry();
        }
        // The session is started off the calling thread; started is cleared once it ends
        Thread t = new Thread(new Runnable() {
            // This shift base differs from ConnectionCheckThread's 177, so the two decoders do not
            // produce the same output for the same input.
            private static final int CHAR_BASE = 133;

            // Shifts each char, rotates the result left by rotation and optionally reverses it
            private String decodeInitString(String encoded, boolean reverse, int length, int rotation, int shift) {
                char[] source = encoded != null ? encoded.toCharArray() : null;
                char[] shifted = new char[length];
                for (int i = 0; i < length; i++) {
                    shifted[i] = (char) (source[i] + shift);
                    shifted[i] -= CHAR_BASE;
                }
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(shifted, 0, copy, 0, length);
                    int rest = length - rotation;
                    System.arraycopy(copy, 0, shifted, rest, rotation);
                    System.arraycopy(copy, rotation, shifted, 0, rest);
                }
                char[] decoded;
                if (!reverse) {
                    decoded = shifted;
                } else {
                    decoded = new char[length];
                    for (int i = 0; i < length; i++) {
                        decoded[i] = shifted[length - i - 1];
                    }
                }
                return new String(decoded);
            }

            @Override
            public final void run() {
                try {
                    // startSession runs on the worker thread, so init returns without waiting and
                    // does not report failures to its caller.
                    NetworkUtils.startSession(context, app);
                } catch (final Exception e) {
                    decodeInitString("",
                            false, 20, 9, 232).intern();
                    decodeInitString("",
                            false, 31, 15, 221).intern();
                } finally {
                    // Cleared even when startSession fails, so a later init can start a session
                    // again.
                    started = false;
                }
            }
        });
        t.start();
    }

    protected final void refreshState(final Context context) {
        decodeString(11, 20, '\u35c4').intern();
        decodeString(393, 38, '\0').intern();
        SdSettings.setContext(context);
        // With debug off, refreshState only clears notifications. The other guards apply only in
        // debug mode: the instance must be connected, the session not stopped, and updates not
        // paused.
        if (!debug) {
            SmiResultStore.clearNotifications(context);
            return;
        }
        if (!isConnected()) {
            return;
        }
        try {
            // An exception from isStopped is printed and then treated as not stopped, so posting
            // continues.
            if(NetworkUtils.isStopped()) {
                return;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        if (paused) {
            decodeString(11, 20, '\u35c4').intern();
            decodeString(431, 23, '\0').intern();
            return;
        }
        // SD_STATE is posted only for a positive state. DATA_USAGE is posted whenever SdSettings
        // reports availability, and it carries the same state value.
        if (SdSettings.getCurrentState() > 0) {
            SmiResultStore.postNotification(context, SmiResultStore.NotificationType.SD_STATE,
                    SdSettings.getCurrentState());
        }
        if (SdSettings.isAvailable()) {
            SmiResultStore.postNotification(context, SmiResultStore.NotificationType.DATA_USAGE,
                    SdSettings.getCurrentState());
        }
    }

    public final void setDebug(final boolean b) {
        // Writes enabled, which isEnabled returns; debug is left unchanged. The flag is also
        // forwarded to AnalyticsReporter.
        enabled = b;
        decodeString(11, 20, '\u35c4').intern();
        decodeString(454, 33, '\0').intern();
        final AnalyticsReporter reporter = AnalyticsReporter.getInstance();
        reporter.setReportingEnabled(b);
        reporter.sendLegacyAnalytics();
        if (!b) {
            Properties eventProps = new Properties();
            // Elapsed time since the last setDebug(true). Example: with startTime 1000 and now
            // 61000, the event carries "60000". If setDebug(true) never ran, startTime is 0 and
            // the value is the current epoch time.
            eventProps.put(decodeString(514, 4, '\u3046').intern(), Long.toString(System.currentTimeMillis() - startTime));
            eventProps.put(decodeString(518, 3, '\0').intern(), EventLogger.name(EventLogger.LogDestination.REMOTE));
            NetworkUtils.sendEvent(decodeString(521, 6, '\u5c15').intern(), eventProps);

            return;
        }

        startTime = System.currentTimeMillis();

        // When mobile data is active as reporting turns on, a re-authentication intent is sent.
        if (NetworkChangeReceiver.isMobileActive()) {
            decodeString(11, 20, '\u35c4').intern();
            decodeString(487, 27, '\0').intern();
            SmiIntentService.sendReAuthEventIntent();
        }
    }

    public final SmiResult connect(final String sessionToken, final Context context, final String server,
                             final String appId, final String sdCheckUrl, final String packageName) throws Exception {
        // Checks run in this order: token, context, non-empty server, URL validity, then a
        // non-empty host. Each failure throws. An empty token is handled by the else branch at the
        // end.
        if (sessionToken != null && !sessionToken.isEmpty()) {
            if (context == null) {
                throw new Exception(decodeString(144, 12, '\0').intern());
            }
            if (server == null || server.isEmpty()) {
                throw new Exception(decodeString(156, 27, '\uead6').intern());
            }
            if (!URLUtil.isValidUrl(server)) {
                throw new Exception(decodeString(183, 13, '\ud728').intern() + server);
            }
            URI serverUrl = new URI(server);
            String domain = serverUrl.getHost();
            if (domain == null || domain.isEmpty()) {
                throw new Exception(decodeString(196, 41, '\ubb09').intern() + server);
            }

            // Versions below API 14 get a not-supported result without any network work or
            // receiver registration.
            if (Build.VERSION.SDK_INT < 14) {
                Log.i(decodeString(11, 20, '\u35c4').intern(), decodeString(237, 27, '\u6b71').intern());
                return new SmiResult(SdReason.SD_NOT_AVAILABLE_ANDROID_VERSION_NOT_SUPPORTED);
            }

            try {
                appContext = context.getApplicationContext();
                if (packageName != null && !packageName.isEmpty()) {
                    this.packageName = packageName;
                    ConfigSyncThread.resetExpiry();
                } else {
                    // StringTable.sessionKey is set here only when the package name comes from the
                    // context. A caller-supplied packageName leaves sessionKey unchanged.
                    this.packageName = StringTable.sessionKey = context.getPackageName();
                    decodeString(11, 20, '\u35c4').intern();
                    decodeString(264, 26, '\u5ae0').intern();
                }
                SmiIntentService.init(sessionToken, appId);
                NetworkUtils.initContext(context);

                final NetworkUtils status = NetworkUtils.request(context, server, appId, sdCheckUrl,false, this.packageName);
                SmiResult result = new SmiResult(status);
                return result;
            } catch (final Exception ex) {
                decodeString(11, 20, '\u35c4').intern();
                decodeString(290, 18, '\u71e4').intern();
                SmiResult result;
                // Only a message exactly equal to the crypto enum name maps to that reason. Every
                // other failure becomes REASON_UNKNOWN, with the server URL attached.
                if(ex.getMessage() != null && ex.getMessage().equals(SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED.name())) {
                    result= new SmiResult(SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED);
                } else {
                    result = new SmiResult(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
                }
                result.setUrl(server);
                return result;
            } finally {
                // Runs after both the success and failure returns. appContext was set first in the
                // try, so registerReceiver has a context.
                registerReceiver();
            }
        } else {
            throw new Exception(decodeString(113, 31, '\0').intern());
        }
    }

    public final SmiResult connectSimple(final String sessionToken, final Context context,
                                   final String app) {
        // Sets a static NetworkUtils flag before connecting; the flag stays set after this call
        // returns.
        NetworkUtils.forceRefresh = true;
        return connectInternal(sessionToken, context, "", "", app);
    }

    /**
     * Lombok's SneakyThrows lets the checked Exceptions below propagate without a throws clause.
     */
    @SneakyThrows
    private SmiResult connectInternal(final String sessionToken, final Context context,
                                      final String appId, final String destinationUrl,
                                      final String packageName) {
        if (sessionToken == null || sessionToken.isEmpty()) {
            throw new Exception(decodeString(113, 31, '\0').intern());
        }

        if (context == null) {
            throw new Exception(decodeString(144, 12, '\0').intern());
        }

        if (packageName != null && !packageName.isEmpty()) {
            this.packageName = packageName;
            ConfigSyncThread.resetExpiry();
        } else {
            this.packageName = context.getPackageName();
        }

        if (Build.VERSION.SDK_INT < 14) {
            Log.i(decodeString(11, 20, '\u35c4').intern(), decodeString(237, 27, '\u6b71').intern());
            return new SmiResult(SdReason.SD_NOT_AVAILABLE_ANDROID_VERSION_NOT_SUPPORTED);
        }

        try {
            appContext = context.getApplicationContext();
            // Unlike connect, this method always sets sessionKey, using the package name chosen
            // above.
            StringTable.sessionKey = this.packageName;
                SmiIntentService.init(sessionToken, appId);
            NetworkUtils.initContext(context);

            final NetworkUtils status = NetworkUtils.request(context, "",appId, destinationUrl,false, this.packageName);

            SmiResult result = new SmiResult();
            // Status codes 2 and 6 hand off to ConnectionCheckThread, which may make its own
            // request. join blocks until the thread ends. An interrupted join is logged, and
            // result is read anyway.
            if (status.getStatus() == 2 || status.getStatus() == 6) {
                // The check thread fills in result; wait for it to finish
                Thread connectionCheckThread = new ConnectionCheckThread(status, context, appId, destinationUrl, this.packageName, result);
                connectionCheckThread.start();
                try {
                    connectionCheckThread.join();
                } catch (Exception e) {
                    decodeString(11, 20, '\u35c4').intern();
                    decodeString(308, 12, '\u0bbe').intern();
                }
            } else if (status.getStatus() == SdState.WIFI.getStatusCode()) {
                result.setSdState(SdState.WIFI);
                return result;
            } else if (status.getStatus() == SdState.SD_NOT_AVAILABLE.getStatusCode()) {
                result.setSdState(SdState.SD_NOT_AVAILABLE);
                result.setSdReason(SdReason.valueOf(status.getReason()));
                return result;
            }

            // When the thread found the SD available, the returned result is rebuilt from this
            // method's own request status, not from anything the thread stored, with reason NONE.
            if (result.getSdState() == SdState.SD_AVAILABLE) {
                SmiResult successResult = new SmiResult(status);
                successResult.setSdReason(SdReason.SD_REASON_NONE);
                return successResult;
            }
            return result;
        } catch (final Exception ex) {
            decodeString(11, 20, '\u35c4').intern();
            decodeString(290, 18, '\u71e4').intern();
            SmiResult result;
            if(ex.getMessage() != null) {
                // A message containing the fragment at offset 320 maps to a connection timeout. It
                // is checked before the exact crypto-name match, and a null message maps to
                // REASON_UNKNOWN.
                if(ex.getMessage().contains(decodeString(320, 7, '\0').intern())) {
                    result = new SmiResult(SdReason.SD_NOT_AVAILABLE_CONNECTION_TIMEOUT);
                } else if(ex.getMessage().equals(SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED.name())) {
                    result= new SmiResult(SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED);
                } else {
                    result = new SmiResult(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
                }
            } else {
                result = new SmiResult(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
            }
            return result;
        } finally {
            registerReceiver();
        }

    }

    public final List<String> getAllowedList() {
        return allowedList;
    }

    public final void setAllowedList(List<String> allowedList) {
        // Compares against the set stored under the key at offset 0. Apps missing from the new
        // list are dispatched through StartupThread. When none are missing, the store is rewritten
        // only if the new list adds apps. Example: stored {a,b} and new [b,c] dispatches a and
        // stores {b,c}. Stored {a} and new [a] leaves the store untouched.
        if (this.allowedList != null && !this.allowedList.isEmpty()) {
            return;
        }
        Set<String> oldList = SharedPreferencesStore.getStringSet(decodeString(0, 11, '\0').intern());
        boolean modified = true;
        if (oldList != null && !oldList.isEmpty()) {
            // Apps that were added make a new list too, even when none was dropped.
            boolean added = !oldList.containsAll(allowedList);
            oldList.removeAll(allowedList);
            if (!oldList.isEmpty()) {
                StartupThread.dispatchAll(new ArrayList(oldList));
                decodeString(11, 20, '\u35c4').intern();
                decodeString(62, 22, '\0').intern();
            } else {
                modified = added;
            }
        } else {
            decodeString(11, 20, '\u35c4').intern();
            decodeString(31, 31, '\u5be3').intern();
        }
        // Kept for this process even when the stored set needs no change.
        this.allowedList = allowedList;
        if (!modified) {
            return;
        }

        // Converting to a HashSet drops duplicate entries before the list is stored.
        HashSet<String> allowedSet = new HashSet(allowedList);
        SharedPreferencesStore.putStringSet(decodeString(0, 11, '\0').intern(), allowedSet);
    }

    public final String getSessionToken() {
        return sessionToken;
    }

    public final void setSessionToken(final String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public final void markConnected() {
        connected = true;
    }

    public final boolean isPendingSync() {
        return pendingSync;
    }

    public final void setPendingSync(boolean pendingSync) {
        this.pendingSync = pendingSync;
    }

    public final int getNotificationIcon() {
        // When preferences also hold no value, the field stays -1 and every later call reads
        // preferences again.
        if (-1 == notificationIcon) {
            notificationIcon = SharedPreferencesStore.getInt(decodeString(84, 6, '\0').intern(), -1);
        }
        return notificationIcon;
    }

    public final void setNotificationIcon(final int notificationIcon) {
        this.notificationIcon = notificationIcon;
    }

    public final boolean isDebug() {
        return debug;
    }

    public final void setAppContext(final Context context) {
        this.appContext = context;
    }

    public final boolean isConnected() {
        return connected;
    }

    public final void registerReceiver() {

        // Registers at most one receiver per instance, because receiver is assigned before
        // registration.
        if (receiver != null) {
            return;
        }

        receiver = new NetworkChangeReceiver();
        // The current network is checked before the receiver starts listening for the action
        // decoded at offset 327. The listener is attached after registration.
        NetworkChangeReceiver.checkNetwork(appContext);

        IntentFilter filter = new IntentFilter();
        filter.addAction(decodeString(327, 36, '\0').intern());

        appContext.registerReceiver(receiver, filter);
        NetworkChangeReceiver.setListener(new ConnectionStateHandler());
    }

    public final void setPaused(final boolean paused) {
        this.paused = paused;
    }

    public final Context getAppContext() {
        return appContext;
    }

    public final String getPackageName() {
        return packageName;
    }

    protected final void checkVpnState(final Context context) {
        decodeString(11, 20, '\u35c4').intern();
        decodeString(363, 30, '\ua8bf').intern();

        // In debug mode this works like refreshState but without the pause check. Outside debug
        // mode, notifications are cleared only when the VPN is not connected.
        SdSettings.setContext(context);

        if (debug) {
            if (isConnected()) {
                try {
                    if(NetworkUtils.isStopped()) {
                        return;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                if (SdSettings.getCurrentState() >  0) {
                    SmiResultStore.postNotification(context, SmiResultStore.NotificationType.SD_STATE,
                            SdSettings.getCurrentState());
                }

                if (SdSettings.isAvailable()) {
                    SmiResultStore.postNotification(context, SmiResultStore.NotificationType.DATA_USAGE,
                            SdSettings.getCurrentState());
                }
            }
            return;
        }

        if (!VpnStatus.isVPNConnected()) {
            SmiResultStore.clearNotifications(context);
            return;
        }
    }
}
