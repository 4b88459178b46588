// Stand-in for the VPN core's status hub (not served here): it holds the connection level and
// hands each change to the registered state and log listeners.
package de.blinkt.openvpn.core;

import java.util.concurrent.CopyOnWriteArrayList;

public final class VpnStatus {
    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);

        void setConnectedVPN(String uuid);
    }

    public interface LogListener {
        void newLog(LogItem logItem);
    }

    private static final CopyOnWriteArrayList<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<LogListener> logListeners = new CopyOnWriteArrayList<>();
    private static volatile ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static volatile String state = "NOPROCESS";

    private VpnStatus() {
    }

    public static boolean isVPNConnected() {
        return level == ConnectionStatus.LEVEL_CONNECTED;
    }

    public static boolean isVPNDisconnected() {
        return level == ConnectionStatus.LEVEL_NOTCONNECTED;
    }

    public static boolean isVPNActive() {
        return level != ConnectionStatus.LEVEL_NOTCONNECTED && level != ConnectionStatus.LEVEL_AUTH_FAILED;
    }

    public static ConnectionStatus getLevel() {
        return level;
    }

    public static void addStateListener(StateListener listener) {
        if (stateListeners.addIfAbsent(listener)) {
            listener.updateState(state, "", 0, level);
        }
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static void addLogListener(LogListener listener) {
        logListeners.addIfAbsent(listener);
    }

    public static void updateStateString(String newState, String message, ConnectionStatus newLevel) {
        state = newState;
        level = newLevel;
        for (StateListener listener : stateListeners) {
            listener.updateState(newState, message, 0, newLevel);
        }
    }

    public static void logInfo(String message) {
        LogItem item = new LogItem(message);
        for (LogListener listener : logListeners) {
            listener.newLog(item);
        }
    }

    public static void logException(Exception e) {
        logInfo(String.valueOf(e));
    }
}
