/*
 * Robolectric tests of the navigation drawer and ads on the main screen. Each drawer test opens
 * the drawer, taps an item by its title and checks the intent, dialog or toast that results.
 * Another test checks that closing the interstitial loads a new one.
 */
package com.welsavia.vpn.activity;

import static com.welsavia.vpn.activity.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.buzznab.vpn.com.R;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerAdsTest {

    /** Opens the drawer with the toolbar's button and taps the item with this title. */
    private static Intent tapItem(MainActivity main, String title) {
        ViewGroup toolbar = main.findViewById(R.id.toolbarr);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Only the non-text toolbar children are clicked, which opens the drawer through its
            // navigation button; the title TextView is skipped.
            if (!(toolbar.getChildAt(i) instanceof TextView)) {
                toolbar.getChildAt(i).performClick();
            }
        }
        ViewGroup items = main.findViewById(R.id.nav_view);
        assertEquals(View.VISIBLE, items.getVisibility());
        for (int i = 0; i < items.getChildCount(); i++) {
            // Every child of nav_view is cast to TextView, so any other kind of child view would
            // throw here.
            if (((TextView) items.getChildAt(i)).getText().toString().equals(title)) {
                items.getChildAt(i).performClick();
            }
        }
        // The drawer must close after any tap. The returned intent is null when the item started
        // no activity.
        assertEquals(View.GONE, items.getVisibility());
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void rateOpensStoreAppOrWebPage() throws Exception {
        MainActivity main = openMain();
        assertEquals("market", tapItem(main, "Rate us").getData().getScheme());
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves. The unresolved market link therefore makes the app fall back to the
        // web page, which the registered browser entry resolves.
        shadowOf(app()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + main.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, browser);
        assertEquals("https", tapItem(main, "Rate us").getData().getScheme());
    }

    @Test
    public void shareSendsAppName() throws Exception {
        Intent chooser = tapItem(openMain(), "Share");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Welsavia VPN is"));
    }

    @Test
    public void otherItemsOnlyCloseTheDrawer() throws Exception {
        MainActivity main = openMain();
        for (String title : new String[]{"Speed test", "Check IP", "About us"}) {
            // A null intent shows that each of these items starts no activity.
            assertNull(tapItem(main, title));
        }
    }

    @Test
    public void alwaysOnNeedsOneConnectionThenOpensVpnSettings() throws Exception {
        MainActivity main = openMain();
        assertNull(tapItem(main, "Always-On VPN"));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("connect to VPN at least once"));
        // Once one connection is recorded, the dialog's positive button opens the system VPN
        // settings. After activity checking is turned on and nothing resolves that action, the
        // button shows a toast with manual directions instead.
        prefs().edit().putBoolean("firstConnected", true).apply();
        tapItem(main, "Always-On VPN");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_VPN_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(app()).checkActivities(true);
        tapItem(main, "Always-On VPN");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Open settings - network & Internet - advanced - VPN", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedInterstitialLoadsTheNext() throws Exception {
        final MainActivity main = openMain(server("Germany", "DE", 45, ""));
        waitFor(() -> main.countryText.length() > 0);
        // The reference is kept so the test can check that closing the shown interstitial swaps in
        // a different, already loaded ad object.
        InterstitialAd shown = main.interstitialAd;
        closeDialog();
        assertNotSame(shown, main.interstitialAd);
        assertTrue(main.interstitialAd.isLoaded());
    }
}
