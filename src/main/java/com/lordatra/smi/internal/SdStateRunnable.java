/*
 * Calls SmiVpnListener.checkGatewayStatus; newLog sets connecting and then starts this task on its
 * own thread.
 */
package com.lordatra.smi.internal;

final class SdStateRunnable implements Runnable {
    @Override
    public void run() {
        SmiVpnListener.checkGatewayStatus();
    }
}
