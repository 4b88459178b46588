package com.lordatra.smi.session;

/**
 * How the session's data use is counted: the usage figures are added to the "available" message
 * for the counted states.
 */
public enum ConnectionState {
    DEFAULT,
    ACTIVE,
    METERED,
    TRACKED
}
