// Stand-in for the device-level VPN core the SDK runs on (not served here): it only keeps the
// context that VPNLaunchHelper and OpenVPNService use.
package de.blinkt.openvpn;

import android.content.Context;

public final class VpnCore {
    private static Context context;

    private VpnCore() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
