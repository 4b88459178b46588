// Stand-in for the VPN core's VpnService (not served here): no tunnel is made; starting a profile
// takes VpnStatus through its connecting states to connected, stopping takes it to not connected.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;

import de.blinkt.openvpn.VpnProfile;

public class OpenVPNService extends VpnService implements IOpenVPNServiceInternal {
    public class LocalBinder extends Binder {
        OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    static void connect(VpnProfile profile) {
        VpnStatus.logInfo("Connecting " + profile.mName);
        VpnStatus.updateStateString("WAIT", "", ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        VpnStatus.updateStateString("AUTH", "", ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
        VpnStatus.updateStateString("CONNECTED", "", ConnectionStatus.LEVEL_CONNECTED);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean stopVPN(boolean replaceConnection) {
        VpnStatus.updateStateString("NOPROCESS", "", ConnectionStatus.LEVEL_NOTCONNECTED);
        return true;
    }
}
