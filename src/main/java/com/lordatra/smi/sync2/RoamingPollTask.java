package com.lordatra.smi.sync2;

import android.telephony.TelephonyManager;

import com.selvarel.block.FeistelCipher;
import com.lordatra.smi.session.NetworkUtils;

import java.util.TimerTask;

final class RoamingPollTask extends TimerTask {

	private RoamingMonitor roamMonitor;

	RoamingPollTask(RoamingMonitor monitor) {
		roamMonitor = monitor;
	}

	@Override
	public final void run() {
		RoamingMonitor.getDecodedLabel();
		decodeString(new int[] {}, 29)
				.intern();
		// check if roaming
		TelephonyManager tm = (TelephonyManager) RoamingMonitor.contextOf(roamMonitor)
				.getSystemService(decodeString(new int[] {}, 5)
						.intern());
		boolean roamingOn = tm.isNetworkRoaming();

		// if changed switch on/off sync
		if (RoamingMonitor.checkChanged(roamingOn, StartupThread.isActive())) {
			
			StartupThread.setActive(roamingOn);
			
			if(StartupThread.isReady())
				return;
			
			int next = sequenceNext + 51;
			sequence = next % 128;
			try {
				if (roamingOn) {
					next = sequence + 59;
					sequenceNext = next % 128;
					NetworkUtils.startSync();
				} else
					NetworkUtils.stopSync();
			} catch (final Exception e) {
				// Sync did not change, so neither does the flag: the next poll tries again.
				StartupThread.setActive(!roamingOn);
				RoamingMonitor.getDecodedLabel();
				decodeString(new int[] {}, 28)
						.intern();
			}
		}
	}

	private static int sequence = 1;
	private static int sequenceNext;

	private static int[] xorKey = {};

	// Decodes a scrambled string of the given length.
	private static String decodeString(int[] encoded, int lenOfString) {
		int next = sequence + 89;
		sequenceNext = next % 128;
		char[] working = next % 2 == 0 ? new char[4] : new char[3];
		char[] output = next % 2 == 0 ? new char[encoded.length << 1] : new char[encoded.length << 0];
		int[] keys = xorKey.clone();
		for (int i = next % 2 == 0 ? 0 : 1; i < encoded.length; i = i + 2) {
			working[0] = (char) (encoded[i] >> 16);
			working[1] = (char) encoded[i];
			working[2] = (char) (encoded[i+1] >> 16);
			working[3] = (char) encoded[i+1];
			final boolean INV = false;
			FeistelCipher.crypt(working, keys, INV);
			System.arraycopy(working, 0, output, i << 1, 4);
		}
		String sendString = new String(output, 0, lenOfString);
		next = sequence + 9;
		sequenceNext = next % 128;
		return sendString;
	}
}
