// Stand-in for the VPN core's launcher (not served here): connects the profile through
// OpenVPNService's state changes.
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

public final class VPNLaunchHelper {
    private VPNLaunchHelper() {
    }

    public static void startOpenVpn(VpnProfile profile, Context context) {
        if (profile != null) {
            OpenVPNService.connect(profile);
        }
    }
}
