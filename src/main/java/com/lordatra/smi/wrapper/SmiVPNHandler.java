/*
 * Runs as an IntentService that starts or stops an OpenVPN connection on request, one intent at a
 * time on its worker thread. Callers build an intent with getStartIntent or getStopIntent and pass
 * it to startSmiService. On API 26 and later that service start obliges onCreate to post a
 * foreground notification. A start intent launches OpenVPN with the profile from VpnProfileHolder,
 * or falls back to SmiController.startSmi when the network is not allowed. A stop intent binds to
 * OpenVPNService, whose connection callback stops the VPN and unbinds, while the worker thread
 * polls the synchronized serviceBound flag that both sides share.
 */
package com.lordatra.smi.wrapper;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lordatra.smi.R;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiVpnSdk;
import com.lordatra.smi.internal.SmiController;
import com.lordatra.smi.internal.VpnStateHandler;

import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

public class SmiVPNHandler extends IntentService {
    private static final String TAG = "";

    private static final String START_VPN = "";
    private static final String STOP_VPN = "";

    /**
     * Key that decode mixes into every character, together with encodedChars, to build the log
     * text, action names and channel ids used below.
     */
    private static long key = -9066705952502891533L;
    private static char[] encodedChars = {};

    /**
     * One connection object, used both for binding in onHandleIntent and for the fallback unbind
     * in onDestroy.
     */
    private ServiceConnection mConnection;
    /**
     * Written from the connection callbacks and from the worker thread, so it is only touched
     * through the synchronized accessors.
     */
    private boolean serviceBound = false;

    public SmiVPNHandler() {
        // The worker thread name passed to IntentService comes from decode.
        super(decode(13, '\0', 0).intern());
        mConnection = new ServiceConnection() {
            // Separate key and table from the outer class, used only by decodeConnectionString.
            private long connectionKey = -5414600161612815954L;
            private char[] connectionChars = {};

            // Decodes an obfuscated string from this connection's character table.
            private String decodeConnectionString(int length, char mask, int offset) {
                char[] chars = new char[length];
                for (int i = 0; i < length; i++) {
                    chars[i] = (char) ((offset + i < connectionChars.length ? connectionChars[offset + i] : 0) ^ i * connectionKey ^ mask);
                }
                return new String(chars);
            }

            @Override
            public final void onServiceConnected(ComponentName className,
                                                 IBinder service) {
                // Clearing the flag after the stop releases the wait loop in onHandleIntent; on a
                // RemoteException the flag stays true, so that loop waits until its iteration cap.
                IOpenVPNServiceInternal mService = IOpenVPNServiceInternal.Stub.asInterface(service);
                if (mService != null) {
                    setServiceBound(true);
                    try {
                        mService.stopVPN(false);

                        Log.i(SmiVpnSdk.TAG, decodeConnectionString(24, '\0', 75).intern());
                        // Unbinding here before clearing the flag means onDestroy only unbinds
                        // when this path never got this far.
                        unbindService(mConnection);
                        setServiceBound(false);
                    } catch (RemoteException e) {
                        VpnStatus.logException(e);
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName arg0) {
                // Also ends the wait loop in onHandleIntent if the OpenVPN service goes away
                // before stopping.
                setServiceBound(false);

            }
        };
    }

    // Decodes an obfuscated string from the character table.
    private static String decode(int length, char mask, int offset) {
        char[] chars = new char[length];
        // Each char is encodedChars[offset + i] (0 past the end) XOR i * key XOR mask, cut to 16
        // bits; at i = 0 the key term is 0, so the first char is the table entry XOR mask.
        for (int i = 0; i < length; i++) {
            chars[i] = (char) ((offset + i < encodedChars.length ? encodedChars[offset + i] : 0) ^ i * key ^ mask);
        }
        return new String(chars);
    }


    public static Intent getStartIntent(Context packageContext) {
        final Intent startIntent = new Intent(packageContext, SmiVPNHandler.class);
        // Same decode arguments as the start check in onHandleIntent; change both together.
        startIntent.setAction(decode(11, '\0', 115).intern());
        return startIntent;
    }

    public static Intent getStopIntent(Context packageContext) {
        final Intent stopIntent = new Intent(packageContext, SmiVPNHandler.class);
        // Same decode arguments as the stop check in onHandleIntent; change both together.
        stopIntent.setAction(decode(10, '\udd52', 144).intern());
        return stopIntent;
    }

    private synchronized boolean getServiceBound() {
        return serviceBound;
    }

    private synchronized void setServiceBound(boolean bound) {
        serviceBound = bound;
    }

    @Override
    public void onCreate() {
        Log.i(decode(18, '\u0ae1', 13).intern(), decode(8, '\0', 31).intern());
        super.onCreate();
        // A service started with startForegroundService must call startForeground, and the channel
        // has to exist before the notification is built against its id.
        if (Build.VERSION.SDK_INT >= 26) {
            // Same arguments as the background channel id in createNotificationChannels.
            String NOTIFICATION_CHANNEL_ID = decode(10, '\uc560', 39).intern();
            createNotificationChannels();
            Notification notification =
                    new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                            .setContentTitle(decode(9, '\u051b', 49).intern())
                            .setContentText(decode(15, '\u16c0', 58).intern())
                            .setSmallIcon(SmiManager.getInstance().getNotificationIcon())
                            .build();
            startForeground(98781, notification);
        }

    }

    public static void startSmiService(Context context, Intent startIntent) {
        // startForegroundService only exists from API 26.
        if (Build.VERSION.SDK_INT < 26) {
            context.startService(startIntent);
        } else {
            context.startForegroundService(startIntent);
        }
    }
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannels() {
        // Creates a minimum-importance background channel without lights and a low-importance
        // status channel with blue lights; any failure is swallowed and leaves channels missing.
        try {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(decode(12, '\u59d1', 353).intern());

            CharSequence sdkName = getString(R.string.channel_name_background);
            String sdkId = decode(10, '\uc560', 39).intern();
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel bgChannel = new NotificationChannel(sdkId, sdkName, importance);
            bgChannel.enableLights(false);
            bgChannel.setLightColor(Color.DKGRAY);
            mNotificationManager.createNotificationChannel(bgChannel);

            sdkName = getString(R.string.channel_name_status);
            sdkId = decode(15, '\uc42b', 365).intern();
            importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel chan1 = new NotificationChannel(sdkId, sdkName, importance);
            chan1.enableLights(true);
            chan1.setLightColor(Color.BLUE);
            mNotificationManager.createNotificationChannel(chan1);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips the unbind when the connection callback already unbound.
        if(getServiceBound()) {
            try {
                if(mConnection != null) {
                    unbindService(mConnection);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the single worker thread, so the wait loop below delays any later queued
        // intents.
        Log.i(SmiVpnSdk.TAG, decode(14, '\u9b26', 73).intern());
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // Actions that are neither start nor stop fall through and are ignored.
                if (!action.equals(decode(11, '\0', 115).intern())) {
                    if (intent.getAction().equals(decode(10, '\udd52', 144).intern())) {
                        Log.i(SmiVpnSdk.TAG, decode(12, '\u6e8f', 154).intern());
                        if (VpnStatus.isVPNActive()) {
                            Log.i(SmiVpnSdk.TAG, decode(18, '\0', 166).intern());
                            Intent intentservice = new Intent(this, OpenVPNService.class);
                            intentservice.setAction(decode(31, '\0', 184).intern());
                            // If binding fails the flag becomes false and the wait loop never
                            // runs.
                            boolean res = bindService(intentservice, mConnection, Context.BIND_AUTO_CREATE);
                            setServiceBound(res);

                            // Wait until the connection has stopped the VPN and unbound again
                            for(int i = 1; getServiceBound(); i++) {
                                // With i starting at 1 and a 20 ms sleep per pass, it returns at i
                                // = 1000 after 999 sleeps, about 20 s; an interrupted sleep only
                                // prints and the loop continues.
                                if(i%1000 == 0) {
                                    return;
                                }

                                try {
                                    Thread.sleep(20);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // With no active VPN there is nothing to bind to.
                            VpnStateHandler.handleSdAvailability();
                        }
                    }
                } else {
                    SmiController.getInstance();
                    if (SmiController.isNetworkAllowed()) {
                        Log.i(SmiVpnSdk.TAG, decode(12, '\ue4f2', 132).intern());
                        // getProfile returns null until VpnProfileHolder.setProfile has run, so
                        // the profile should be set before a start intent is sent.
                        VPNLaunchHelper.startOpenVpn(VpnProfileHolder.getInstance().getProfile(), this);
                    } else {
                        Log.i(decode(18, '\u0ae1', 13).intern(), decode(6, '\0', 126).intern());
                        SmiController.startSmi();
                    }

                }
            }
        }
    }
}
