package com.lordatra.smi.sync2;

/**
 * Which of the backend's servers a request goes to.
 */
public final class SyncConfig {
    private SyncConfig() {
    }

    public enum ServerMode {
        PRIMARY,
        SECONDARY,
        TERTIARY
    }
}
