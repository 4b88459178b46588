package com.lordatra.smi.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.metrics.AnalyticsReporter;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.sync.EventLogger;
import com.lordatra.smi.sync2.StartupThread;

public final class NetworkChangeReceiver extends BroadcastReceiver {

    private static int lastNetworkType = -1;
    private static boolean mobileActive = false;
    private static ConnectionStateListener listener = null;
    private static IntentFilterCheck tracker = null;
    private static final char[] PACKED = {};
    private static final long SEED = 3508536403806152040L;

    static {
        decode(5, '\u3eb8', 188).intern();
    }

    public static void checkNetwork(Context context) {
        ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class); // typed call: the service name is hidden
        if (connectivityManager == null) {
            decode(28, '\u0000', 12).intern();
            return;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            lastNetworkType = activeNetworkInfo.getType();
            decode(23, '\u0000', 40).intern();
        }
        if (tracker == null) {
            tracker = new NetworkStateTracker();
        }
    }

    public static void setListener(ConnectionStateListener stateListener) {
        listener = stateListener;
    }

    public static boolean isMobileActive() {
        return mobileActive;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            decode(12, '\ue314', 63).intern();
            ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class); // typed call: the service name is hidden
            if (connectivityManager == null) {
                decode(28, '\u0000', 12).intern();
                return;
            }
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            NetworkUtils.networkType = NetworkUtils.mapNetworkType(context.getSystemService(TelephonyManager.class).getNetworkType());
            // Set only while a non-Wi-Fi network is down and SMI is not enabled.
            if (activeNetworkInfo != null && !activeNetworkInfo.isConnected() && ConnectivityManager.TYPE_WIFI != activeNetworkInfo.getType()) {
                mobileActive = !SmiManager.getInstance().isEnabled();
            } else {
                mobileActive = false;
            }
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                return;
            }
            boolean isMobile = activeNetworkInfo.getType() == 0;
            decode(6, '\udb89', 80).intern();
            activeNetworkInfo.getType();
            decode(2, '\u3f8f', 86).intern();
            if (isMobile && (tracker.shouldHandleIntent(intent) || lastNetworkType != 0)) {
                decode(31, '\u0000', 88).intern();
                StartupThread.setPayload(decode(2, '\u7e3f', 119).intern());
                lastNetworkType = 0;
                if (listener != null) {
                    listener.onConnectionChanged(ConnectionState.DISCONNECTED);
                }
                AnalyticsReporter reporter = AnalyticsReporter.getInstance();
                reporter.flushAll();
                reporter.sendLegacyAnalytics();
            } else if (1 == activeNetworkInfo.getType() && 1 != lastNetworkType) {
                decode(29, '\uc183', 121).intern();
                lastNetworkType = 1;
                if (listener != null) {
                    listener.onConnectionChanged(ConnectionState.CONNECTED);
                }
            } else {
                decode(9, '\u2ee1', 150).intern();
            }
        } catch (Exception e) {
            try {
                EventLogger.log(EventLogger.name(EventLogger.EventCode.code), EventLogger.name(EventLogger.LogDestination.destination), decode(29, '\u0000', 159).intern() + e, -1);
            } catch (Exception ignored) {
            }
        }
    }

    // Decodes an obfuscated string from the packed character table.
    private static String decode(int length, char key, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) ((offset + i < PACKED.length ? PACKED[offset + i] : 0) ^ i * SEED ^ key);
        }
        return new String(chars);
    }
}
