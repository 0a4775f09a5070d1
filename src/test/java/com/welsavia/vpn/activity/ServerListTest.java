/*
 * Robolectric tests of how the main screen gets its servers. They cover the first-launch detour,
 * downloads from an OkHttp MockWebServer that succeed or fail, the two-hour reuse of stored rows,
 * the lowest-ping pick, the no-network case and picking from the list sheet.
 */
package com.welsavia.vpn.activity;

import static com.welsavia.vpn.activity.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.buzznab.vpn.com.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ServerListTest {

    @Test
    public void firstLaunchGoesThroughStepActivityOnce() throws Exception {
        // A fresh lastRequestTime keeps the main screen from downloading, so only the first-launch
        // flag decides the path.
        prefs().edit().putLong("lastRequestTime", System.currentTimeMillis()).apply();
        MainActivity first = open(new Intent(app(), MainActivity.class));
        // Without is_first_launch set, MainActivity finishes in onCreate after starting
        // StepActivity, so open destroys it rather than showing it.
        assertTrue(first.isFinishing());
        StepActivity step = open(shadowOf(first).getNextStartedActivity());
        step.findViewById(R.id.btnStart).performClick();
        MainActivity main = open(shadowOf(step).getNextStartedActivity());
        assertFalse(main.isFinishing());
        // The second MainActivity, opened after the flag is written, stays open and starts nothing
        // further.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void mainScreenShowsNotConnectedState() throws Exception {
        MainActivity main = openMain();
        assertEquals("Welsavia VPN", main.getActionBar().getTitle());
        assertEquals("Not connected", main.connectionStatusText.getText().toString());
        assertEquals(View.VISIBLE, main.connectButton.getVisibility());
        assertEquals(View.VISIBLE, main.shareCard.getVisibility());
        assertEquals("Ad", ((TextView) main.findViewById(R.id.admob_adview)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.tv_one)).getText().toString().contains("exposed"));
        assertTrue(((TextView) main.findViewById(R.id.tv_two)).getText().toString().contains("not encrypted"));
    }

    /** Opens the main screen with no list stored, against a server that answers once. */
    private MainActivity download(MockWebServer backend, MockResponse response) throws Exception {
        // The response is queued before opening, since the screen may request as soon as it is
        // created. lastRequestTime stays unset here, which makes the screen download.
        backend.enqueue(response);
        prefs().edit().putBoolean("is_first_launch", false).putString("serverListUrl", backend.url("/api.php?action=get_all_servers").toString()).apply();
        return open(new Intent(app(), MainActivity.class));
    }

    @Test
    public void downloadStoresServersAndShowsThem() throws Exception {
        try (MockWebServer backend = new MockWebServer()) {
            // The body wraps the server objects in a "servers" array, and the two objects must
            // become two rows.
            final MainActivity main = download(backend, new MockResponse().setBody("{\"servers\": ["
                    + server("Germany", "DE", 45, "") + "," + server("Japan", "JP", 200, "") + "]}"));
            waitFor(() -> main.shareCard.getVisibility() == View.VISIBLE);
            assertEquals(2, main.dbHelper.getServers().size());
            assertEquals(View.VISIBLE, main.connectButton.getVisibility());
            // A successful download records its time, and later opens compare against it for the
            // two-hour window.
            assertTrue(prefs().getLong("lastRequestTime", 0) > 0);
            assertEquals("/api.php?action=get_all_servers", backend.takeRequest().getPath());
        }
    }

    @Test
    public void failedDownloadShowsCsvFileError() throws Exception {
        // Two failures, a 500 status and a body without the servers key, must both show the error
        // text, keep the server card hidden and leave lastRequestTime unset.
        for (MockResponse response : new MockResponse[]{new MockResponse().setResponseCode(500),
                new MockResponse().setBody("{\"list\": []}")}) {
            // Each case gets its own backend, so the one queued response is the one the new screen
            // receives.
            try (MockWebServer backend = new MockWebServer()) {
                final MainActivity main = download(backend, response);
                waitFor(() -> main.numberProgressBar.getVisibility() == View.GONE);
                assertEquals(main.getString(R.string.csv_file_error), main.commentsText.getText().toString());
                assertEquals(View.GONE, main.shareCard.getVisibility());
                assertEquals(0, prefs().getLong("lastRequestTime", 0));
            }
        }
    }

    @Test
    public void listWithinTwoHoursIsNotDownloaded() throws Exception {
        try (MockWebServer backend = new MockWebServer()) {
            prefs().edit().putString("serverListUrl", backend.url("/").toString()).apply();
            // openMain stamps the request time as now, so no request is made even though the URL
            // points at the backend.
            final MainActivity main = openMain(server("Germany", "DE", 45, ""));
            waitFor(() -> main.shareCard.getVisibility() == View.VISIBLE);
            assertEquals(0, backend.getRequestCount());
        }
    }

    @Test
    public void bestServerIsTheLowestPing() throws Exception {
        // Pings 200, 45 and 120 are inserted in that order. The scan keeps 45, so Germany wins
        // even though it is not the first row.
        final MainActivity main = openMain(server("Japan", "JP", 200, ""), server("Germany", "DE", 45, ""),
                server("United States", "US", 120, ""));
        waitFor(() -> main.countryText.length() > 0);
        assertEquals("Germany", main.countryText.getText().toString());
        assertEquals("Selecting best server based on ping...", main.commentsText.getText().toString());
        // The dialog showing after the pick is the interstitial the task posts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noNetworkPicksNoServer() throws Exception {
        // A null active network makes the best-server task show a toast and return null, so no
        // country is ever set.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = openMain(server("Germany", "DE", 45, ""));
        waitFor(() -> "No Connection...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, main.countryText.length());
    }

    @Test
    public void pickedServerIsShown() throws Exception {
        final MainActivity main = openMain(server("Germany", "DE", 45, ""), server("Japan", "JP", 200, ""));
        waitFor(() -> main.countryText.length() > 0);
        main.shareCard.performClick();
        waitFor(() -> main.getFragmentManager().findFragmentByTag(ServerListDialogFragment.TAG) != null);
        DialogFragment sheet = (DialogFragment) main.getFragmentManager().findFragmentByTag(ServerListDialogFragment.TAG);
        ListView list = (ListView) sheet.getView();
        // Robolectric's ListView creates no child rows without populateItems. Row 1 is Japan
        // because rows keep insertion order.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("Japan", main.countryText.getText().toString());
        // The flag is expected to be the drawable named by the lowercased country code, jp here.
        assertEquals(main.getResources().getIdentifier("jp", "drawable", main.getPackageName()),
                shadowOf(main.flagImage.getDrawable()).getCreatedFromResId());
        // The sheet dismisses itself after the tap, so it must leave the fragment manager.
        waitFor(() -> !sheet.isAdded());
    }
}
