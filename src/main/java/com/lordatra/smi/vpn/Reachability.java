package com.lordatra.smi.vpn;

/**
 * Reachability of the network through the VPN, as VpnStateMonitor probes it.
 */
public enum Reachability {
    ONLINE(2),
    LIMITED(1),
    UNKNOWN(0);

    private final int level;

    Reachability(int level) {
        this.level = level;
    }

    /** The connection level vpnHealthCheck reports: 2 online, 1 limited, 0 unknown. */
    public int getLevel() {
        return level;
    }
}
