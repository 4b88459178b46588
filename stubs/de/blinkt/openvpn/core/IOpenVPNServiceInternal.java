// Stand-in for the VPN core's service interface (not served here).
package de.blinkt.openvpn.core;

import android.os.IBinder;
import android.os.RemoteException;

public interface IOpenVPNServiceInternal {
    boolean stopVPN(boolean replaceConnection) throws RemoteException;

    abstract class Stub {
        public static IOpenVPNServiceInternal asInterface(IBinder binder) {
            return binder instanceof OpenVPNService.LocalBinder ? ((OpenVPNService.LocalBinder) binder).getService() : null;
        }
    }
}
