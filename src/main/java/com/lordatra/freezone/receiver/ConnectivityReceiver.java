/*
 * Pauses SmiManager on every broadcast this receiver gets, whatever the intent's action.
 */
package com.lordatra.freezone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordatra.smi.SmiManager;

public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SmiManager.getInstance().setPaused(true);
    }
}
