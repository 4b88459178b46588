/*
 * Runs a one-off background check of the sponsored-data gateway and writes the outcome into an
 * SmiResult supplied by the caller. run reads the global NetworkUtils connect state once. When the
 * state is IDLE, it makes a new request and maps the status to an SdState and SdReason. When the
 * state is CONNECTED, it reuses the status given to the constructor. Any other state is recorded
 * as not available. SmiManager.connectInternal starts this thread and joins it before reading the
 * result.
 */
package com.lordatra.smi;

import android.content.Context;
import android.util.Log;

import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.sync2.StartupThread;

import java.net.SocketTimeoutException;

final class ConnectionCheckThread extends Thread {
	private static final int CHAR_BASE = 177;
	/**
	 * Holds the caller's earlier status. Only the CONNECTED branch of run reads this field,
	 * because the IDLE branch declares a local variable with the same name.
	 */
	private NetworkUtils sdStatus;
	private Context context;
	private String appId;
	private String serverUrl;
	private String destinationUrl;
	/**
	 * This thread writes the result and the creating thread reads it after join; some paths return
	 * without setting anything.
	 */
	private SmiResult result;
	ConnectionCheckThread(NetworkUtils status, Context context, final String appId, String destinationUrl,
						  final String serverUrl, SmiResult result) {
		this.sdStatus = status;
		this.context = context;
		this.appId = appId;
		this.serverUrl = serverUrl;
		this.destinationUrl = destinationUrl;
		this.result = result;
	}

	// Shifts each char, rotates the result left by rotation and optionally reverses it
	private static String decodeLogString(String encoded, boolean reverse, int length, int rotation, int shift) {
		char[] source = encoded != null ? encoded.toCharArray() : null;
		char[] shifted = new char[length];
		for (int i = 0; i < length; i++) {
			// Char arithmetic wraps modulo 65536. length sets the output size, so encoded must
			// hold at least length chars.
			shifted[i] = (char) (source[i] + shift);
			shifted[i] -= CHAR_BASE;
		}
		if (rotation > 0) {
			char[] copy = new char[length];
			System.arraycopy(shifted, 0, copy, 0, length);
			// Example: with length 5 and rotation 2, copy[0..1] moves to positions 3..4 and
			// copy[2..4] moves to 0..2, so abcde becomes cdeab.
			int rest = length - rotation;
			System.arraycopy(copy, 0, shifted, rest, rotation);
			System.arraycopy(copy, rotation, shifted, 0, rest);
		}
		char[] decoded;
		if (reverse) {
			decoded = new char[length];
			for (int i = 0; i < length; i++) {
				decoded[i] = shifted[length - i - 1];
			}
		} else {
			decoded = shifted;
		}
		return new String(decoded);
	}

	@Override
	public final void run() {

		try {
			final NetworkUtils.ConnectState connectState = NetworkUtils.getConnectState();
			if (NetworkUtils.ConnectState.IDLE == connectState) {
				try {
					StartupThread.dispatchAll(SmiManager.getInstance().getAllowedList());
					NetworkUtils.initContext(context);
					NetworkUtils sdStatus = NetworkUtils.request(context, "", appId, destinationUrl, false,
							serverUrl);
					// Status codes 2 and 6 are the same codes that make connectInternal start this
					// thread. They count as success only if the new request left the global state
					// CONNECTED.
					if (sdStatus.getStatus() == 2 || sdStatus.getStatus() == 6) {
						if (NetworkUtils.ConnectState.CONNECTED == NetworkUtils.getConnectState()) {
							result.setZmi(sdStatus);
							return;
						}
						result.setSdState(SdState.SD_NOT_AVAILABLE);
						result.setSdReason(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE);
						return;
					}

					if (sdStatus.getStatus() == SdState.SD_NOT_AVAILABLE.getStatusCode()) {
						result.setSdState(SdState.SD_NOT_AVAILABLE);
						result.setSdReason(SdReason.valueOf(sdStatus.getReason()));
						return;
					}

					// Any status not handled above leaves result unchanged.
					if (sdStatus.getStatus() != SdState.WIFI.getStatusCode()) {
						return;
					}
					result.setSdState(SdState.WIFI);
					result.setSdReason(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
				} catch (final SocketTimeoutException e) {
					Log.i(decodeLogString("",
							true, 20, 16, 276).intern(),
							decodeLogString("",
							false, 25, 4, 274).intern() + e);
					result.setSdState(SdState.SD_NOT_AVAILABLE);
					result.setSdReason(SdReason.SD_NOT_AVAILABLE_CONNECTION_TIMEOUT);
				} catch (final Exception e) {
					Log.i(decodeLogString("",
							true, 20, 16, 276).intern(),
							decodeLogString("",
							true, 29, 22, 269).intern() + e);
				}
				// Every path through the IDLE branch returns, so the new status never reaches the
				// CONNECTED check below.
				return;
			}
			if (NetworkUtils.ConnectState.CONNECTED == connectState) {
				result.setSdState(SdState.valueOf(sdStatus.getStatus()));
				result.setSdReason(SdReason.SD_REASON_NONE);
				return;
			}
			result.setSdState(SdState.SD_NOT_AVAILABLE);
			result.setSdReason(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE);
		} catch (final Exception e) {
			decodeLogString("",
					true, 20, 16, 276).intern();
			decodeLogString("",
					false, 20, 4, 275).intern();
			result.setSdState(SdState.SD_NOT_AVAILABLE);
			result.setSdReason(SdReason.SD_NOT_AVAILABLE_CONNECTION_TIMEOUT);
		}
	}
}
