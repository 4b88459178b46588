/*
 * Keeps the single VpnProfile that SmiVPNHandler's start action hands to OpenVPN, in a
 * process-wide singleton.
 */
package com.lordatra.smi.wrapper;

import de.blinkt.openvpn.VpnProfile;

public final class VpnProfileHolder {

    private static final VpnProfileHolder instance = new VpnProfileHolder();
    /**
     * Static, but guarded by the one instance's lock through the synchronized accessors.
     */
    private static VpnProfile profile;

    private VpnProfileHolder() {
    }

    public static VpnProfileHolder getInstance() {
        return instance;
    }

    public synchronized final VpnProfile getProfile() {
        if (null != profile) {
            return profile;
        } else {
            return null;
        }
    }

    public synchronized final void setProfile(final VpnProfile vpnProfile) {
        profile = vpnProfile;
    }
}
