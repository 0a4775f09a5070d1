/*
 * Drives the app in Robolectric from a fresh install. A local HTTP backend serves a server-list
 * file, the launcher activity hands off to the first-launch screen, and that screen's button opens
 * the main screen, whose visible views are printed. The method has no assertions, so it fails only
 * on an exception or when a wait times out.
 */
package com.welsavia.vpn.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.buzznab.vpn.com.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;

import serverlist.ServerListBackend;

/**
 * The start, not part of the test run: the app in Robolectric as after a fresh install, with the
 * server-list backend stand-in on a loopback port. Prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 leaves the choice of a free port to the system. The actual port is read back from
        // the server's address to build the URL.
        HttpServer backend = ServerListBackend.start(0, Paths.get("stubs/backend/servers.json"));
        // The URL is stored before any activity opens, so the main screen downloads from the
        // loopback backend.
        Host.prefs().edit().putString("serverListUrl", "http://127.0.0.1:" + backend.getAddress().getPort() + "/api.php?action=get_all_servers").apply();
        Activity launcher = Host.open(Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName()));
        Activity step = Host.open(shadowOf(launcher).getNextStartedActivity());
        step.findViewById(R.id.btnStart).performClick();
        final MainActivity main = Host.open(shadowOf(step).getNextStartedActivity());
        // Stops waiting when a country is shown, or when the download has ended with the connect
        // button not visible, which is the failure case.
        Host.waitFor(() -> main.countryText.length() > 0 || main.numberProgressBar.getVisibility() == View.GONE && main.connectButton.getVisibility() != View.VISIBLE);
        System.out.println("Main screen shows:");
        print(main.getWindow().getDecorView());
        Dialog ad = ShadowDialog.getLatestDialog();
        if (ad != null && ad.isShowing()) {
            System.out.println("Over it the interstitial ad placeholder shows; closing it.");
            Host.closeDialog();
        }
        if (main.shareCard.getVisibility() == View.VISIBLE) {
            main.shareCard.performClick();
            Host.idle();
            System.out.println("Tapping the server card shows the server list:");
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
        backend.stop(0);
    }

    /**
     * Depth-first walk that prints non-empty text and each image's resource entry name, or ? when
     * the drawable came from no resource. A view that is not visible hides its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println("  [image " + (image > 0 ? view.getResources().getResourceEntryName(image) : "?") + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
