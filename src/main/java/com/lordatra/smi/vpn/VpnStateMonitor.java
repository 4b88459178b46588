/*
 * Tracks the OpenVPN connection and, while the VPN is connected and the session is active,
 * periodically times an HTTP request to classify reachability. updateState receives status
 * callbacks, reports each level change to the controller, starts a Timer running VpnProbeTask on
 * LEVEL_CONNECTED and stops it on LEVEL_NOTCONNECTED. Each probe run calls checkConnectivity, then
 * handleState, which changes the reported state only after two divergent results in a row.
 * getConnectionLevel returns that state while the timer runs.
 */
package com.lordatra.smi.vpn;

import android.util.Log;

import com.lordatra.smi.internal.SmiController;
import com.lordatra.smi.session.SessionState;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

public final class VpnStateMonitor implements VpnStatus.StateListener {

	private static long stringMask = -308216500586807914L;
	private static char[] encodedStrings = {};

	private Timer timer;

	private static VpnStateMonitor instance = null;
	private VpnProbeTask probeTask = null;
	private int failCount = 0;
	private ConnectionStatus lastStatus = null;
	private Reachability state = Reachability.ONLINE;

	private VpnStateMonitor() {
		super();
	}

	// Decodes an obfuscated string from the encoded table
	private static String decode(int length, char key, int offset) {
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			// Each char is the table char XOR i*stringMask XOR key, cut to 16 bits; offsets past
			// the end of the table read as 0.
			chars[i] = (char) ((offset + i < encodedStrings.length ? encodedStrings[offset + i] : 0) ^ i * stringMask ^ key);
		}
		return new String(chars);
	}

	protected static Reachability checkConnectivity() {
		decode(19, '\u6c40', 0).intern();
		Reachability ret = Reachability.UNKNOWN;
		HttpURLConnection conn = null;
		try {
			int timeout = SessionState.getSettings().getTimeoutSeconds();
			URL url = new URL(decode(40, '\0', 190).intern());
			decode(6, '\0', 230).intern();
			// startTime is taken before openConnection, so the measured time includes connecting
			// as well as the response.
			long startTime = System.currentTimeMillis();
			conn = (HttpURLConnection) url.openConnection();
			// timeout in seconds converted to milliseconds
			timeout *= 1000;
			conn.setReadTimeout(timeout);
			conn.setConnectTimeout(timeout);
			conn.setRequestMethod(decode(3, '\u7b0f', 236).intern());
			int responseCode = conn.getResponseCode();
			long endTime = System.currentTimeMillis();
			decode(15, '\0', 239).intern();
			decode(14, '\0', 254).intern();
			// Check connectivity for 200 OK and time in ms
			// Downgrade a response that takes longer than 4 seconds
			if (HttpURLConnection.HTTP_OK == responseCode) {
				// For example, a 200 after 3500 ms gives ONLINE and a 200 after 4200 ms gives
				// LIMITED; any other code or any exception leaves UNKNOWN.
				if (endTime - startTime <= 4000) {
					// Good connection
					ret = Reachability.ONLINE;
				} else {
					ret = Reachability.LIMITED;
				}
			}
		} catch (Exception e) {
			decode(12, '\u913c', 279).intern();
		} finally {
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
					decode(11, '\0', 268).intern();
				}
			}
		}
		decode(21, '\0', 291).intern();
		return ret;
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance and register only one
	 * listener.
	 */
	public static synchronized VpnStateMonitor getInstance() {
		if (null == instance) {
			instance = new VpnStateMonitor();
			VpnStatus.addStateListener(instance);
		}
		return instance;
	}

	@Override
	public final void setConnectedVPN(final String uuid) {

	}

	@Override
	public final void updateState(final String state, final String logmessage,
			final int localizedResId, final ConnectionStatus level) {

		decode(19, '\u6c40', 0).intern();
		decode(13, '\0', 19).intern();
		decode(9, '\u8d2d', 32).intern();

		// Reports only changes, so repeated callbacks at the same level send nothing.
		if (level != lastStatus) {
            lastStatus = level;

            SmiController.getInstance().sendStatus(decode(8, '\u333e', 41).intern() + state
                    + decode(14, '\u297f', 49).intern() + level);
        }

		if (ConnectionStatus.LEVEL_CONNECTED == level) {
			int probeTimeout = SessionState.getSettings().getPollSeconds();
			boolean running = SessionState.getSettings().isActive();

			if (running) {
				// A non-null timer means probing is already scheduled, and returning here avoids a
				// second timer.
				if (timer != null) {
					return;
				}

				decode(19, '\u6c40', 0).intern();
				decode(35, '\uc38a', 63).intern();

				probeTask = new VpnProbeTask();
				// The first probe runs after 1 second, then every poll interval; for example, 30
				// seconds gives 30000 ms.
				timer = new Timer();

				// Run once every polling interval seconds
				timer.schedule(probeTask, 1*1000, probeTimeout*1000);

			}
		} else if (ConnectionStatus.LEVEL_NOTCONNECTED == level) {
			stopTimer();
		}
	}

	public final int getConnectionLevel() {
		Reachability level = Reachability.UNKNOWN;
		// Without a VPN the level is UNKNOWN; with a running timer it is the debounced state;
		// connected but not probing counts as ONLINE.
		if (!VpnStatus.isVPNConnected()) {
			stopTimer();
		} else if(timer!=null){
			level=state;
		}
		else {
			decode(19, '\u6c40', 0).intern();
			decode(29, '\0', 135).intern();
			level=Reachability.ONLINE;
		}
		return level.getLevel();
	}

	protected final synchronized void stopTimer() {
		if (timer != null) {
			decode(19, '\u6c40', 0).intern();
			decode(37, '\ud1b3', 98).intern();
			timer.cancel();
			// A cancelled Timer cannot schedule again, so nulling it lets updateState create a
			// fresh one on the next connect.
			timer = null;
		}
	}

	protected final void handleState(final Reachability newState) {
		decode(19, '\u6c40', 0).intern();
		decode(9, '\0', 164).intern();
		newState.getLevel();

		// From ONLINE, a LIMITED result makes failCount 1; a second divergent result, even
		// UNKNOWN, is adopted and resets the count, while a matching result resets it to 0.
		if (state != newState) {
			// State diverges from current reported state. This is counted
			// towards the failCount;
			if (2 == ++failCount) {
				// there's been two divergent results in a row. Indicate a state change.
				state = newState;
				failCount = 0;
				Log.i(decode(19, '\u6c40', 0).intern(), decode(17, '\0', 173).intern() + newState.getLevel());
			}
			return;
		}
		failCount = 0;
	}
}
