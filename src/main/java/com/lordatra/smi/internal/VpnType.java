package com.lordatra.smi.internal;

/**
 * Where the sponsored-data VPN runs.
 */
public enum VpnType {
    IN_APP
}
