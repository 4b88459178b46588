package com.lordatra.smi.monitor;

/**
 * Whether the device's network is up, as NetworkChangeReceiver reports it; lastState and
 * currentState follow the reports.
 */
public enum ConnectionState {
    CONNECTED(1),
    DISCONNECTED(0);

    public static volatile ConnectionState lastState;
    public static volatile ConnectionState currentState;
    private final int status;

    ConnectionState(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /** Records a reported status: the current state becomes the last one. */
    public static synchronized void logState(int status) {
        lastState = currentState;
        currentState = status == CONNECTED.status ? CONNECTED : DISCONNECTED;
    }
}
