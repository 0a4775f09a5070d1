/*
 * Test helpers that do what the system would. They open activities through Robolectric
 * controllers, seed preferences and the server table so the main screen starts without a download,
 * close dialogs and advance the main looper. Every activity opened goes through open, which
 * registers the binder that a bind to the VPN service receives.
 */
package com.welsavia.vpn.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.welsavia.vpn.model.DBHelper;

import de.blinkt.openvpn.core.OpenVPNService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The system's part that Robolectric leaves to the tests and the start.
 */
final class Host {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /**
     * Opens the activity that the intent names, as the system would: one that finishes in onCreate
     * goes no further, and a bind to OpenVPNService reaches a new instance of it.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // A fresh service per open keeps one activity's bound state out of the next. Its binder is
        // what a bindService for that component returns.
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), OpenVPNService.class),
                service.onBind(new Intent("de.blinkt.openvpn.START_SERVICE")));
        // The intent must name an explicit component, since the class is loaded from it; the
        // launch intent and the captured started intents used here each name one.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        // An activity that finished in onCreate is destroyed, as the system would do, instead of
        // being started and shown.
        T activity = controller.get().isFinishing() ? controller.destroy().get() : controller.start().postCreate(null).resume().visible().get();
        // Clearing the recorded starts means a later getNextStartedService sees only services
        // started after opening.
        shadowOf(app()).clearStartedServices();
        return activity;
    }

    /** Opens the main screen after the first launch, with these servers stored within the last two hours. */
    static MainActivity openMain(JSONObject... servers) throws ClassNotFoundException {
        // Setting lastRequestTime to now falls inside the two-hour window, so the main screen uses
        // the stored rows and skips the download.
        prefs().edit().putBoolean("is_first_launch", false).putLong("lastRequestTime", System.currentTimeMillis()).apply();
        DBHelper db = new DBHelper(app());
        for (JSONObject server : servers) {
            db.insertServer(server, 0);
        }
        return open(new Intent(app(), MainActivity.class));
    }

    static JSONObject server(String country, String code, int ping, String configData) throws Exception {
        return new JSONObject().put("countryName", country).put("countryCode", code).put("ping", ping).put("configData", configData);
    }

    /** Closes the dialog on top, as the user would. */
    static void closeDialog() {
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock following real time, until the condition holds, ten seconds at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked first, so one that already holds returns at once. Each round
        // advances the looper clock 20 ms and sleeps 20 ms so background threads progress, giving
        // about 500 rounds before the ten seconds run out.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
