package com.lordatra.smi.internal;

/**
 * How the SDK tells the user about sponsored-data state changes.
 */
public enum MessagingType {
    NONE,
    NOTIFICATION,
    POPUP,
    BOTH
}
