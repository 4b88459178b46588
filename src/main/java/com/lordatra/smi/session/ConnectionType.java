package com.lordatra.smi.session;

/**
 * The kind of connection a session runs on.
 */
public enum ConnectionType {
    DEFAULT
}
