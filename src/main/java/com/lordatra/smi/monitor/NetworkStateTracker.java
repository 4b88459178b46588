package com.lordatra.smi.monitor;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.util.SharedPreferencesStore;

public final class NetworkStateTracker implements IntentFilterCheck {

    private String extraInfo;
    private static final char[] DATA = {};
    private static long SEED = -3448870097341303059L;

    public NetworkStateTracker() {
        String str;
        this.extraInfo = null;
        decode(11, '\u0000', 0).intern();
        decode(11, '\u0000', 11).intern();
        decode(9, '\u0000', 22).intern();
        try {
            if (NetworkUtils.isVpnActive()) {
                this.extraInfo = SharedPreferencesStore.getString(decode(11, '\u0000', 0).intern(), null);
                return;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) SmiManager.getInstance().getAppContext().getSystemService(decode(12, '\uc495', 115).intern());
            if (connectivityManager == null) {
                decode(23, '\u86b7', 31).intern();
                decode(28, '\ua1bd', 127).intern();
                return;
            }
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == 0) {
                str = activeNetworkInfo.getExtraInfo();
            } else {
                str = null;
            }
            this.extraInfo = str;
        } catch (Exception e) {
            decode(23, '\u86b7', 31).intern();
            e.getMessage();
        }
    }

    @Override
    public final boolean shouldHandleIntent(Intent intent) {
        String newExtraInfo = null;
        boolean unchanged;
        boolean changed = false;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey(decode(11, '\u0000', 11).intern())) {
                NetworkInfo networkInfo = (NetworkInfo) extras.getParcelable(decode(11, '\u0000', 11).intern());
                decode(23, '\u86b7', 31).intern();
                decode(8, '\ua3a0', 97).intern();
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    newExtraInfo = networkInfo.getExtraInfo();
                }
            } else if (extras.containsKey(decode(9, '\u0000', 22).intern())) {
                newExtraInfo = extras.getString(decode(9, '\u0000', 22).intern(), null);
            }
        }
        decode(23, '\u86b7', 31).intern();
        decode(10, '\u0000', 105).intern();
        if (newExtraInfo != null && !newExtraInfo.isEmpty()) {
            if (this.extraInfo != null) {
                unchanged = this.extraInfo.equalsIgnoreCase(newExtraInfo);
            } else {
                unchanged = false;
            }
            if (!unchanged) {
                this.extraInfo = newExtraInfo;
                SharedPreferencesStore.putString(decode(11, '\u0000', 0).intern(), newExtraInfo);
                changed = true;
            }
        }
        decode(23, '\u86b7', 31).intern();
        decode(31, '\uc4c4', 54).intern();
        decode(12, '\u0000', 85).intern();
        return changed;
    }

    // Decodes an obfuscated string from the packed character table.
    private static String decode(int length, char key, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) ((offset + i < DATA.length ? DATA[offset + i] : 0) ^ i * SEED ^ key);
        }
        return new String(chars);
    }
}
