/*
 * Stand-in for the OpenVPN engine's service (the engine, its native binary and tunnel, is not rebuilt):
 * it opens a plain TCP connection to the profile's remote and reports the states on the way.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import de.blinkt.openvpn.VpnProfile;

public class OpenVPNService extends VpnService {
    static final String EXTRA_PROFILE = "de.blinkt.openvpn.PROFILE";
    private final IBinder binder = new LocalBinder();
    private final OpenVPNManagement management = new Management();
    private volatile Socket connection;

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    class Management implements OpenVPNManagement {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            // replaceConnection is ignored; the connection just closes.
            close();
            return true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if ("de.blinkt.openvpn.START_SERVICE".equals(intent.getAction())) {
            return binder;
        }
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final VpnProfile profile = intent == null ? null : (VpnProfile) intent.getSerializableExtra(EXTRA_PROFILE);
        if (profile != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connect(profile);
                }
            }).start();
        }
        return START_NOT_STICKY;
    }

    /** The management while a connection is up, else null. */
    public OpenVPNManagement getManagement() {
        return connection != null ? management : null;
    }

    private void connect(VpnProfile profile) {
        close();
        Socket socket = new Socket();
        try {
            report("RESOLVE", "Resolving host names", VpnStatus.ConnectionStatus.LEVEL_CONNECTING);
            // Every remote is dialed over TCP, though the engine uses UDP unless the config says
            // otherwise.
            InetSocketAddress remote = new InetSocketAddress(profile.host, profile.port);
            report("TCP_CONNECT", "Connecting", VpnStatus.ConnectionStatus.LEVEL_CONNECTING);
            // No VpnService interface is established, so device traffic never passes through this
            // connection.
            socket.connect(remote, 5000);
        } catch (IOException | IllegalArgumentException e) {
            report("NOPROCESS", "Not running", VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
            return;
        }
        synchronized (this) {
            connection = socket;
        }
        report("CONNECTED", "Connected", VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
    }

    private void close() {
        Socket socket;
        synchronized (this) {
            socket = connection;
            connection = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            report("NOPROCESS", "Not running", VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        }
    }

    private void report(String state, String message, VpnStatus.ConnectionStatus level) {
        VpnStatus.updateStateString(state, message, 0, level);
        sendBroadcast(new Intent("de.blinkt.openvpn.VPN_STATUS")
                .putExtra("status", level.name())
                .putExtra("detailstatus", state));
    }
}
