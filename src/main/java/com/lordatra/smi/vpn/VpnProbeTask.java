package com.lordatra.smi.vpn;

import com.selvarel.block.FeistelCipher;

import com.lordatra.smi.session.SessionState;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.TimerTask;

public final class VpnProbeTask extends TimerTask {
    private static int[] cipherKey = {};

    // Decodes an obfuscated string, two chars per int, four chars per cipher block
    private static String decode(int[] data, int length) {
        char[] block = new char[4];
        char[] out = new char[data.length << 1];
        int[] key = (int[]) cipherKey.clone();
        for (int i = 0; i < data.length; i += 2) {
            block[0] = (char) (data[i] >> 16);
            block[1] = (char) data[i];
            int next = i + 1;
            block[2] = (char) (data[next] >> 16);
            block[3] = (char) data[next];
            FeistelCipher.crypt(block, key, false);
            int pos = i << 1;
            out[pos] = block[0];
            out[pos + 1] = block[1];
            out[pos + 2] = block[2];
            out[pos + 3] = block[3];
        }
        return new String(out, 0, length);
    }

    public VpnProbeTask() {
        super();
    }

    @Override
    public final void run() {
        decode(new int[]{}, 20).intern();
        decode(new int[]{}, 27).intern();

        if (VpnStatus.isVPNConnected()) {
            decode(new int[]{}, 20).intern();
            decode(new int[]{}, 23).intern();
            if (SessionState.getSettings().isActive()) {
                Reachability localState = VpnStateMonitor.getInstance().checkConnectivity();
                // if we reach here, then VPN is up
                VpnStateMonitor.getInstance().handleState(localState);
            } else {
                // If cipher has been shut down, no need to run this probing task
                // anymore
                VpnStateMonitor.getInstance().stopTimer();
            }
        }
    }
}
