package com.lordatra.smi.sync2;

import android.content.Context;

import com.selvarel.block.FeistelCipher;
import com.lordatra.smi.session.NetworkUtils;

import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class RoamingMonitor {

	Context context = null;
	private TimerTask pollTask;

	private ScheduledFuture pollFuture = null;

	private static int[] keyTable;
	static int sequence = 1;
	static String decodedLabel;
	static int sequenceNext;

	static {
		initKeyTable();

		decodedLabel = decodeString(new int[] {}, 18)
		.intern();

		int next = sequence + 121;
		sequenceNext = next % 128;
		if (next % 2 != 0) {
			// deliberately fails with a NullPointerException on this path
			((RoamingMonitor) null).superHashCode();
		}
	}

	public RoamingMonitor(Context context) {
		this.context = context;
	}

	static Context contextOf(RoamingMonitor monitor) {
		int next = sequenceNext + 11;
		sequence = next % 128;
		Context context = monitor.context;
		next = sequenceNext + 27;
		sequence = next % 128;
		return context;
	}

	static String getDecodedLabel() {
		int next = sequenceNext + 15;
		sequence = next % 128;
		if (next % 2 != 0) {
			return decodedLabel;
		}
		String label = decodedLabel;
		// deliberately fails with a NullPointerException on this path
		((RoamingMonitor) null).superHashCode();
		return label;
	}

	// Decodes a scrambled string of the given length.
	private static String decodeString(int[] encoded, int length) {
		int next = sequenceNext + 55;
		sequence = next % 128;
		char[] working = new char[4];
		char[] output = new char[encoded.length << 1];
		int[] keys = keyTable.clone();
		int start = next % 2 == 0 ? 1 : 0;
		next = sequence + 117;
		sequenceNext = next % 128;
		for (int i = start; i < encoded.length; i = i + 2) {
			working[0] = (char) (encoded[i] >> 16);
			working[1] = (char) encoded[i];
			working[2] = (char) (encoded[i+1] >> 16);
			working[3] = (char) encoded[i+1];
			final boolean INV = false;
			FeistelCipher.crypt(working, keys, INV);
			System.arraycopy(working, 0, output, i << 1, 4);
		}
		return new String(output, 0, length);
	}

	static boolean differs(boolean a, boolean b) {
		decodeString(new int[] {}, 33).intern();
		decodeString(new int[] {}, 12).intern();
		if (a != b) {
			return true;
		}
		int next = sequenceNext + 19;
		sequence = next % 128;
		next = sequenceNext + 3;
		sequence = next % 128;
		if (next % 2 == 0) {
			// deliberately fails with a NullPointerException on this path
			((RoamingMonitor) null).superHashCode();
		}
		return false;
	}

	static void initKeyTable() {
		keyTable = new int[] {};
	}

	static boolean checkChanged(boolean a, boolean b) {
		int next = sequence + 77;
		sequenceNext = next % 128;
		boolean changed = differs(a, b);
		next = sequenceNext + 77;
		sequence = next % 128;
		return changed;
	}

	public final void startPolling(int polltime) {
		pollTask = new RoamingPollTask(this);
		pollFuture = NetworkUtils.executor.scheduleWithFixedDelay(pollTask,
				polltime, polltime, TimeUnit.MINUTES);
		int next = sequenceNext + 41;
		sequence = next % 128;
	}

	public final void stopPolling() {
		decodeString(new int[] {}, 6).intern();
		if (pollFuture != null) {
			pollFuture.cancel(false);
			int next = sequence + 33;
			sequenceNext = next % 128;
		}

		pollTask = null;
		pollFuture = null;
		int next = sequenceNext + 103;
		sequence = next % 128;
	}

	private int superHashCode() {
		return super.hashCode();
	}

}
