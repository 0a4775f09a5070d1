/*
 * Robolectric tests of connecting and disconnecting through the OpenVPN service, with a loopback
 * ServerSocket as the remote the profiles point at. Each test opens the main screen with one
 * server, answers the VPN permission request itself and, when connecting, runs the service's
 * onStartCommand by hand. The tests then check screen text, preferences and VpnStatus.
 */
package com.welsavia.vpn.activity;

import static com.welsavia.vpn.activity.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.buzznab.vpn.com.R;

import de.blinkt.openvpn.core.VpnStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VpnTest {
    private ServerSocket remote;

    @Before
    public void setUp() throws Exception {
        // Port 0 gives a free port, and a backlog of 1 suffices for the single VPN connection.
        // Only the loopback address is bound.
        remote = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        // VpnStatus and MainActivity.vpnService are static and outlive one test, so each test
        // starts from a not-running state with no service.
        VpnStatus.updateStateString("NOPROCESS", "Not running", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        MainActivity.vpnService = null;
    }

    @After
    public void tearDown() throws Exception {
        remote.close();
    }

    private static String config(String text) {
        // Server.configData holds Base64 of the profile text, so the tests encode plain profiles
        // the same way.
        return Base64.encodeToString(text.getBytes(), Base64.DEFAULT);
    }

    /** The main screen with one server picked and the interstitial of that pick closed. */
    private MainActivity openWithServer(String configData) throws Exception {
        final MainActivity main = openMain(server("Germany", "DE", 45, configData));
        waitFor(() -> main.countryText.length() > 0);
        closeDialog();
        return main;
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps connect and answers the VPN permission request. */
    private static void tapConnect(MainActivity main, int permission) {
        main.connectButton.performClick();
        // Half a second of looper time passes before the permission intent started for a result is
        // read and answered with the given code.
        idleFor(500);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, permission, null);
    }

    /** Taps connect, grants the permission and starts the service as the system would. */
    private static void connect(MainActivity main) {
        tapConnect(main, Activity.RESULT_OK);
        // Robolectric only records the service start, so the captured intent is passed by hand to
        // onStartCommand of the static service instance.
        MainActivity.vpnService.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 1);
    }

    private MainActivity connected() throws Exception {
        // A client profile whose remote is the loopback socket. The connection counts as made once
        // a CONNECTED detail status is broadcast.
        final MainActivity main = openWithServer(config("client\nremote 127.0.0.1 " + remote.getLocalPort() + "\n"));
        connect(main);
        waitFor(() -> shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "CONNECTED".equals(i.getStringExtra("detailstatus"))));
        // idle delivers the broadcast to the screen before the status text is checked.
        idle();
        assertEquals("Connected to Germany", main.connectionStatusText.getText().toString());
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void connectShowsConnectedAndSecuredScreen() throws Exception {
        MainActivity main = connected();
        idleFor(600);
        closeDialog();
        assertEquals(R.drawable.ic_btn_disconnect, shadowOf(main.connectButton.getDrawable()).getCreatedFromResId());
        assertEquals("Your IP and network are hidden", text(main, R.id.tv_one));
        assertEquals("Your information is encrypted", text(main, R.id.tv_two));
        assertTrue(prefs().getBoolean("firstConnected", false));
        assertTrue(prefs().getString("lastServer", "").contains("Germany"));
    }

    @Test
    public void connectShowsSecuredScreenWithoutReadyInterstitial() throws Exception {
        MainActivity main = connected();
        closeDialog();
        idleFor(600);
        assertEquals(R.drawable.ic_btn_disconnect, shadowOf(main.connectButton.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, main.connectingProgress.getVisibility());
    }

    @Test
    public void badProfileToastsWithoutPermissionRequest() throws Exception {
        // Two bad profiles, text that is not Base64 and a profile without a remote line, must both
        // show the loading error and never ask for VPN permission.
        for (String configData : new String[]{"not Base64!", config("client\ndev tun\n")}) {
            MainActivity main = openWithServer(configData);
            main.connectButton.performClick();
            idleFor(600);
            assertEquals(main.getString(R.string.server_error_loading_profile), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivityForResult());
        }
    }

    @Test
    public void refusedPermissionResetsScreen() throws Exception {
        MainActivity main = openWithServer(config("remote 127.0.0.1 1194"));
        tapConnect(main, Activity.RESULT_CANCELED);
        assertEquals(View.INVISIBLE, main.connectingProgress.getVisibility());
        assertFalse(main.connecting);
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void tapWhileConnectingResetsScreen() throws Exception {
        MainActivity main = openWithServer(config("remote 127.0.0.1 1194"));
        main.connectButton.performClick();
        assertEquals(View.VISIBLE, main.connectingProgress.getVisibility());
        // A second tap before any service start cancels the attempt and restores the not-connected
        // screen.
        main.connectButton.performClick();
        assertEquals(View.INVISIBLE, main.connectingProgress.getVisibility());
        assertEquals("Not connected", main.connectionStatusText.getText().toString());
    }

    @Test
    public void tapWhileConnectedDisconnects() throws Exception {
        MainActivity main = connected();
        Socket accepted = remote.accept();
        // The timeout turns a peer that never closes into a failed read instead of a hung test. A
        // read of -1 means the VPN side closed the connection.
        accepted.setSoTimeout(5000);
        main.connectButton.performClick();
        assertEquals("Not connected", main.connectionStatusText.getText().toString());
        assertEquals(-1, accepted.getInputStream().read());
        assertFalse(VpnStatus.isVPNActive());
    }

    @Test
    public void unreachableRemoteEndsNotConnected() throws Exception {
        final MainActivity main = openWithServer(config("remote 127.0.0.1 " + remote.getLocalPort()));
        // Closing the socket first leaves nothing listening at the remote port, so the attempt
        // ends without a connection.
        remote.close();
        connect(main);
        waitFor(() -> main.connectingProgress.getVisibility() == View.INVISIBLE);
        assertEquals("Not connected", main.connectionStatusText.getText().toString());
        assertFalse(VpnStatus.isVPNActive());
        long start = System.nanoTime();
        // A NOPROCESS status after the failed attempt must be handled within half a second
        // (500,000,000 ns), or the test reports the main thread as blocked.
        main.handleStatusIntent(new Intent().putExtra("detailstatus", "NOPROCESS"));
        assertTrue("main thread blocked", System.nanoTime() - start < 500_000_000L);
    }

    @Test
    public void runningVpnIsRestoredFromLastServer() throws Exception {
        // A CONNECTED status before the screen opens, with the last server stored as JSON, makes
        // the screen restore that server and bind the service without a toast.
        VpnStatus.updateStateString("CONNECTED", "Connected", 0, VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
        prefs().edit().putString("lastServer", server("Japan", "JP", 200, "").toString()).apply();
        MainActivity main = openMain();
        assertEquals("Connected to Japan", main.connectionStatusText.getText().toString());
        assertNotNull(MainActivity.vpnService);
        assertNull(ShadowToast.getTextOfLatestToast());
        main.onPause();
        // Pausing must unbind exactly the one connection made while restoring.
        assertEquals(1, shadowOf(app()).getUnboundServiceConnections().size());
    }

    @Test
    public void runningVpnWithoutLastServerIsStopped() throws Exception {
        // With the VPN reported running but no lastServer stored, the screen shows not connected
        // and leaves currentServer null.
        VpnStatus.updateStateString("CONNECTED", "Connected", 0, VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
        MainActivity main = openMain();
        assertEquals("Not connected", main.connectionStatusText.getText().toString());
        assertNull(main.currentServer);
    }
}
