/*
 * Handles each connection-change notification by branching on whether NetworkUtils reports the VPN
 * as enabled. With it off and a network connected, the app context can be stored, and for a web
 * app whose browser screen is active SmiIntentService is started with an action. With it on, the
 * notified state is compared with ConnectionState.currentState. The static lastResult makes a run
 * of different-state notifications act once: the first stops or checks the VPN through
 * SmiController, and later ones do nothing until a matching state resets it. All state is in
 * static fields, so every handler instance shares it.
 */
package com.lordatra.smi.monitor;

import android.content.Intent;

import com.lordatra.freezone.FreeZoneManager;
import com.lordatra.freezone.ui.BrowserFragment;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.internal.SmiController;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.session.SessionState;
import com.lordatra.smi.sdcontrol.SmiResultStore;

/**
 * Reacts to connection state changes by checking, stopping or starting the SMI session.
 */
public final class ConnectionStateHandler implements ConnectionStateListener {

    /**
     * Key multiplied by each character index in decodeString.
     */
    private static long decodeKey = 1130588729507497185L;

    private static char[] decodeTable = {};

    // 1 once a change away from the current state was handled, 0 once it was checked again
    private static int lastResult;

    static {
        decodeString(20, '\u10eb', 188).intern();
        // -1 means neither branch has run yet; like 0, it sends the first matching-state
        // notification to checkVpnState.
        lastResult = -1;
    }

    // Decodes an obfuscated string from the table.
    private static String decodeString(int length, char seed, int offset) {
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            // Each character is the table entry at offset plus index, or 0 past the table's end,
            // XORed with index times the key and with the seed; the long result is narrowed to a
            // char.
            chars[index] = (char) ((offset + index < decodeTable.length ? decodeTable[offset + index] : 0) ^ index * decodeKey ^ seed);
            index++;
        }
        return new String(chars);
    }

    @Override
    public final void onConnectionChanged(ConnectionState connectionType) {
        decodeString(3, '\ud1bf', 23).intern();
        decodeString(8, '\0', 0).intern();
        ConnectionState.logState(connectionType.getStatus());

        boolean isUserToken = NetworkUtils.vpnEnabled;
        if (!isUserToken) {
            decodeString(15, '\0', 162).intern();
            // only when the network is available
            if (NetworkUtils.isNetworkConnected()) {
                // The context is stored before the web-app check, so it is saved even when no
                // service is started.
                if (ConnectionState.lastState == connectionType) {
                    SmiResultStore.storeContext(SmiManager.getInstance().getAppContext());
                }

                // continue only for a web app whose fragment is resumed
                if (!FreeZoneManager.getInstance().isWebApp() || !BrowserFragment.isScreenActive()) {
                    return;
                }

                final String serviceAction = decodeString(11, '\u1af5', 177).intern();
                Intent serviceIntent = new Intent(SmiManager.getInstance().getAppContext(), SmiIntentService.class);
                serviceIntent.setAction(serviceAction);
                SmiIntentService.startSmiService(serviceIntent);
            }
            return;
        }

        // else vpn is enabled
        decodeString(15, '\0', 8).intern();
        ConnectionState state = ConnectionState.currentState;
        if (state == connectionType) {
            SessionState.getSettings();
            // Example: a different state set lastResult to 1, so the first matching notification
            // skips this and resets it to 0; a second matching one then arrives with 0 and checks
            // the VPN state here.
            if (lastResult != 1) {
                decodeString(24, '\0', 101).intern();
                SmiController.getInstance().checkVpnState();
                return;
            }
            lastResult = 0;
            decodeString(24, '\uf005', 26).intern();
            // When a stop was requested the VPN state is checked again; otherwise nothing further
            // happens.
            boolean stopReq = SmiController.getInstance().isStopRequested();
            if (stopReq) {
                SmiController.getInstance().checkVpnState();
                decodeString(11, '\0', 50).intern();
                return;
            }
            decodeString(40, '\0', 61).intern();
            return;
        }

        decodeString(13, '\0', 125).intern();

        boolean lastResultNotVpn = false;
        if (lastResult == 1) {
            lastResultNotVpn = true;
        }

        // Only the first different-state notification after a reset acts; while lastResult is 1,
        // repeats fall through with no effect.
        if (!lastResultNotVpn) {
            lastResult = 1;
            // With the SD available the VPN service is stopped, otherwise its state is checked;
            // both paths then store the app context.
            if (SmiController.getInstance().getState() == SdState.SD_AVAILABLE) {
                decodeString(9, '\u6e71', 138).intern();
                SmiController.getInstance().stopVpnService(false);
                SmiResultStore.storeContext(SmiManager.getInstance().getAppContext());
            } else {
                decodeString(15, '\0', 147).intern();
                SmiController.getInstance().checkVpnState();
                SmiResultStore.storeContext(SmiManager.getInstance().getAppContext());
            }
        }
    }
}
