/* Stand-in for the OpenVPN engine's VpnStatus (the engine is not rebuilt): the last reported state. */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.util.Log;

public class VpnStatus {

    public enum ConnectionStatus {
        LEVEL_CONNECTED,
        LEVEL_CONNECTING,
        LEVEL_WAITING_FOR_USER_INPUT,
        LEVEL_NOTCONNECTED
    }

    private static String message = "";
    private static int messageResId;
    private static ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;

    /**
     * No state listeners are called; the engine's VpnStatus notifies registered ones.
     */
    public static synchronized void updateStateString(String state, String msg, int resId, ConnectionStatus newLevel) {
        message = msg;
        messageResId = resId;
        level = newLevel;
    }

    public static synchronized String getLastCleanLogMessage(Context context) {
        return messageResId != 0 ? context.getString(messageResId) : message;
    }

    /** Whether the VPN is anything but not connected. */
    public static synchronized boolean isVPNActive() {
        return level != ConnectionStatus.LEVEL_NOTCONNECTED;
    }

    public static void logError(int resId) {
        Log.e("VpnStatus", "error, string resource " + resId);
    }
}
