package com.lordatra.smi.monitor;

/**
 * Interface for listening to any change in connection state.
 */
public interface ConnectionStateListener {

    /**
     * Notify listeners of this change
     *
     * @param connectionType - new connection type of network
     */
    void onConnectionChanged(ConnectionState connectionType);
}
