/*
 * Tracks VPN connection levels reported by the VPN status service and turns their transitions into
 * SDK state changes, user notifications and listener callbacks. The singleton receives each report
 * in updateState, which compares the new level with two static fields: the level of the previous
 * report and the last stable level, connected or not connected. Transitions drive SmiController
 * state updates, SmiResultStore notifications, the freezone view listener and the disconnect
 * listener. handleSdAvailability reads the same static stable level, so its outcome depends on
 * which reports updateState has already processed.
 */
package com.lordatra.smi.internal;

import android.app.Activity;
import android.util.Log;

import com.lordatra.freezone.interfaces.SdStateListener;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.sdcontrol.SdSettings;
import com.lordatra.smi.sdcontrol.SmiResultStore;
import com.lordatra.smi.sdcontrol.SmiResultStore.NotificationType;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * Handles VPN (freezone) connection state events
 * <p>
 * This singleton class is responsible for updating the internal
 * SDK state depending on the VPN connectivity
 */
public final class VpnStateHandler implements VpnStatus.StateListener {

	// Singleton instance
	private static VpnStateHandler instance;

	// Table and key for decoding obfuscated strings
	private static char[] stringTable;
	/**
	 * Mixed with each character position in decodeString.
	 */
	private static long stringKey;

	// Last VPN connection level
	private static ConnectionStatus lastConnectionLevel  = ConnectionStatus.LEVEL_NOTCONNECTED;
	/**
	 * Set on every report, including intermediate levels, whereas lastConnectionLevel only ever
	 * holds LEVEL_CONNECTED or LEVEL_NOTCONNECTED; both start as not connected.
	 */
	private static ConnectionStatus currentConnectionLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

	static {
		// Runs when the class loads, so the table and key are set before any static or instance
		// method can call decodeString.
		initStringTable();
	}

	/**
	 * Told to show the SD view on entering the connected level and to hide it on leaving it.
	 */
	private SdStateListener freezoneListener;
	
	/**
	 * Called when a report moves away from the connected level.
	 */
	public interface DisconnectListener {
		void onVpnDisconnected();
	}
	
	private DisconnectListener disconnectListener;

	/**
	 * Set by setVpnInfo and compared by hasVpnChanged.
	 */
	private String vpnName;

	private String vpnServer;

	private VpnStateHandler() {}

	/**
	 * Converts a messaging type to the notification type
	 *
	 * @param currMessaging A current Smi messaging
	 * @return NotificationType
	 */
	protected static NotificationType toNotificationMode(
			MessagingType currMessaging) {

		// Stays NONE only for the NONE case; a null argument makes the enum switch throw
		// NullPointerException before any case runs.
		NotificationType notificationType = NotificationType.NONE;

		switch (currMessaging) {

			case NOTIFICATION:
				notificationType = NotificationType.NOTIFICATION;
				break;

			case POPUP:
				notificationType = NotificationType.POPUP;
				break;

			case BOTH:
				notificationType = NotificationType.BOTH;
				break;

			case NONE:
				notificationType = NotificationType.NONE;
				break;

		}

		return notificationType;
	}
	
	public static ConnectionStatus getCurrentConnectionLevel() {
		return currentConnectionLevel;
	}

	/**
	 * Decodes an obfuscated string from the string table
	 */
	private static String decodeString(int length, char key, int offset) {
		char[] chars = new char[length];
		for (int index = 0; index < length; index++) {
			// Each output char is the table char at offset plus index, or 0 beyond the table end,
			// XORed with index times stringKey and with key, then cut to 16 bits by the char cast.
			chars[index] = (char) (int) ((offset + index < stringTable.length ? stringTable[offset + index] : 0) ^ index * stringKey ^ key);
		}
		return new String(chars);
	}

	static void initStringTable() {
		stringKey = 6844984695543973922L;
		stringTable = new char[]{};
	}

	/**
	 * Creates singleton instance
	 *
	 * @return Instance of VpnStateHandler
	 */
	public static VpnStateHandler getInstance() {
		// Created lazily on the first call; later calls return the same object.
		if (instance == null)
			instance = new VpnStateHandler();

		return instance;
	}
	
	
	/**
	 * Shows the SD notification while no VPN connection is known
	 * and SD is available
	 */
	public static void handleSdAvailability() {
		
		// nothing to do when the last level was not "not connected"
		if (lastConnectionLevel != ConnectionStatus.LEVEL_NOTCONNECTED) {			
			// Only acts while the last stable level is not connected.
			return;				
		}

		// In airplane mode nothing is shown; if the check throws, the trace is printed and the SD
		// check still runs.
		try {
			if (NetworkUtils.isAirplaneMode()) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// check if SD is available
		if (SmiController.getInstance().getSdState() == SdState.SD_AVAILABLE) {
			decodeString(21, '\ufea2', 0).intern();
			decodeString(19, '\ua8f8', 295).intern();
			
			// The message type comes from the controller's current messaging setting mapped by
			// toNotificationMode.
			SmiResultStore.showNotification(
					SmiController.getInstance().getActivityTracker().getCurrentActivity(),
					toNotificationMode(
							SmiController.getInstance().getCurrentMessaging()),
					SdState.SD_NOT_AVAILABLE.getStatusCode());
		}
	}


    @Override
    public final void setConnectedVPN(String vpnname) {

    }

    @Override
	public final void updateState(String state, String logmessage,
			int localizedResId, ConnectionStatus level) {
		
		// Reused as the log tag for the final stable-level log line.
		String tag = decodeString(21, '\ufea2', 0).intern();
		Log.i(tag, decodeString(19, '\ube01', 21).intern() + level);
		
		SmiController smiController = SmiController.getInstance();		
				
		// Logs only when the level differs from the previous report, so repeated reports of one
		// level are logged once.
		if (level != currentConnectionLevel) {
			SmiController.getInstance().logMessage(decodeString(8, '\u28ec', 40).intern() + state
					+ decodeString(14, '\0', 48).intern() + level);
		}
		
		// notify when vpn disconnected
		if (disconnectListener != null && currentConnectionLevel == ConnectionStatus.LEVEL_CONNECTED && level != ConnectionStatus.LEVEL_CONNECTED) {
			// Compares with the previous report, so moving from connected to an intermediate level
			// such as connecting fires too.
			disconnectListener.onVpnDisconnected();
		}

		if (freezoneListener != null) {
			
			if (currentConnectionLevel == ConnectionStatus.LEVEL_CONNECTED && level != ConnectionStatus.LEVEL_CONNECTED) {
				freezoneListener.hideSdView();
			}
			
			if (currentConnectionLevel != ConnectionStatus.LEVEL_CONNECTED && level == ConnectionStatus.LEVEL_CONNECTED) {
				freezoneListener.showSdView();
			}
				
		}
		
		// assign current level
		currentConnectionLevel = level;

		decodeString(22, '\0', 62).intern();
		decodeString(28, '\0', 84).intern();
		
		// May be null; it is passed to showNotification unchanged.
		Activity activity = smiController.getActivityTracker()
				.getCurrentActivity();
				
		if (activity == null) {
			decodeString(21, '\0', 112).intern();
		}
		
		// connection level turns to connected
		if (lastConnectionLevel != ConnectionStatus.LEVEL_CONNECTED
				&& level == ConnectionStatus.LEVEL_CONNECTED) {

			// The controller is refreshed, marked SD available, told it stopped and its cache
			// cleared before choosing the notification type, so the check below reads the updated
			// state.
			smiController.updateState();
			smiController.setState(SdState.SD_AVAILABLE);
			smiController.notifyStopped();
			smiController.clearCache();

			// check for messaging type after sd become available
			NotificationType type;
			
			// notify 
			if (SmiController.getInstance().getSdState() != SdState.SD_AVAILABLE) {
				// Uses the configured messaging only when the controller does not report SD
				// available; otherwise a plain notification is forced.
				type = toNotificationMode(SmiController.getInstance().getCurrentMessaging());
			} else {
				decodeString(35, '\0', 133).intern();
				type = NotificationType.NOTIFICATION;
			}
			
			SmiResultStore.showNotification(activity, type, SdState.SD_AVAILABLE.getStatusCode());
			
		} else if (lastConnectionLevel != ConnectionStatus.LEVEL_NOTCONNECTED
				&& level == ConnectionStatus.LEVEL_NOTCONNECTED) {

			// Because lastConnectionLevel only holds the two stable levels, this branch means a
			// drop from connected to not connected.
			try {
				
				if (!NetworkUtils.isAirplaneMode()) {

					decodeString(6, '\u12d8', 168).intern();

					// While the controller is stopping, only the persisted state in SdSettings is
					// changed and no notification is shown.
					if (!SmiController.getInstance().isStopping()) {

						decodeString(16, '\ub6e4', 208).intern();
						smiController.updateState();
						smiController.setState(SdState.SD_NOT_AVAILABLE);
						
						// show notification without connectivity
						if (!NetworkUtils.hasConnectivity()) { 
							// Notifies only when the device has no network connectivity at all.
							SmiResultStore.showNotification(activity,
									toNotificationMode(SmiController.getInstance().getCurrentMessaging()),
									SdState.SD_NOT_AVAILABLE.getStatusCode());
						}
					} else {
						decodeString(34, '\0', 174).intern();
						SdSettings.setCurrentState(SdState.SD_NOT_AVAILABLE.getStatusCode());
					}
					
				}		
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (lastConnectionLevel == ConnectionStatus.LEVEL_NOTCONNECTED
				&& level == ConnectionStatus.LEVEL_NOTCONNECTED) {

			// Handles repeated not-connected reports while no connection was ever stable since.
			try {
				
				if (!NetworkUtils.isAirplaneMode()) {

					smiController.updateState();
					smiController.setState(SdState.SD_NOT_AVAILABLE);
					
					// Shows the notification and reports an unknown-reason failure only if the
					// controller still reports SD available after setState.
					if (smiController.getSdState() == SdState.SD_AVAILABLE) {
						SmiResultStore.showNotification(activity,
								toNotificationMode(smiController.getCurrentMessaging()),
								SdState.SD_NOT_AVAILABLE.getStatusCode());
					
						smiController.reportFailure(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
					}
				}		
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}					
				

		// check the VPN state when the connection was lost
		if (lastConnectionLevel == ConnectionStatus.LEVEL_CONNECTED
				&& level == ConnectionStatus.LEVEL_NOTCONNECTED
				&& smiController.getState() == SdState.SD_AVAILABLE
                && !smiController.isStarted()
				&& hasVpnChanged()) {
			// Needs SD available, controller not started and hasVpnChanged true; otherwise, on the
			// same drop, the check runs only if SmiVpnListener is enabled.
			decodeString(17, '\u692c', 224).intern();
			smiController.checkVpnState();
		} else if (lastConnectionLevel == ConnectionStatus.LEVEL_CONNECTED
				&& level == ConnectionStatus.LEVEL_NOTCONNECTED) {
				
				if (SmiVpnListener.getInstance().isEnabled()) {						
					decodeString(42, '\0', 241).intern();
					smiController.checkVpnState();
	
					// Resets the listener's flags after the check has run.
					SmiVpnListener.getInstance().resetFlags();
				}
		}

		// save level when connected or not connected
		if (level == ConnectionStatus.LEVEL_CONNECTED
				|| level == ConnectionStatus.LEVEL_NOTCONNECTED) {
			// Intermediate levels leave this unchanged, so CONNECTED, then CONNECTING, then
			// NOTCONNECTED is handled as a direct drop from connected.
			lastConnectionLevel = level;

			Log.i(tag, decodeString(12, '\u2cea', 283).intern() + level);
		}
	}


    /**
     * Replaces any earlier listener; updateState only calls it when non-null.
     */
    public final void setFreezoneListener(SdStateListener freezoneListener) {
        this.freezoneListener = freezoneListener;
    }

    public final void clearFreezoneListener() {
        this.freezoneListener = null;
    }
	
	/**
	 * Passing null stops the disconnect callback.
	 */
	public final void setDisconnectListener(DisconnectListener dl) {
		this.disconnectListener = dl;
	}
	

    /**
     * Both values are read by hasVpnChanged during a connected-to-not-connected transition.
     */
    public final void setVpnInfo(String name, String server) {
        this.vpnName = name;
        this.vpnServer = server;
    }

	/**
	 * Compares the VPN name with the server address
	 * 
	 * @return true when no server address is set or both
	 *         match ignoring case
	 */
	private boolean hasVpnChanged() {
		boolean result;
	
		// A null server counts as changed; otherwise name and server are compared ignoring case,
		// so "Alpha" and "alpha" give true.
		if (vpnServer == null) {
			result = true;
		} else {
			result = vpnName.equalsIgnoreCase(vpnServer);
		}

		decodeString(21, '\ufea2', 0).intern();
		decodeString(26, '\0', 314).intern();
		return result;
	}
}
