package com.lordatra.smi.session;

/**
 * The token modes of a session, with their configured values.
 */
public enum ConfigConstants {
    DEFAULT_MODE(0),
    primary(1),
    secondary(2),
    threshold(3);

    public final int value;

    ConfigConstants(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
