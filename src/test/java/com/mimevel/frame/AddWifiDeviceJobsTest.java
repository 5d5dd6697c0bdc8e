/*
 * Tests adding a Wi-Fi device end to end. Each test signs in, checks Home's six rows, and goes
 * from Home's add button through the type, Wi-Fi and pairing screens. MulticastSmartLinker is made
 * to report a chosen module MAC, the device is named in the dialog, and the test waits for Home to
 * be started again. Results are checked on screen (toast, row count, visible name) and in the
 * harness's REST account through added. setUp replaces the EventBus default and reports a
 * connected Wi-Fi network named SSID, and tearDown clears the linked MAC.
 */
package com.mimevel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.mimevel.AppHarness;
import com.mimevel.R;
import com.mimevel.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;

/** Jobs 21-22: adding a Wi-Fi heater or curtain from Home "+" through SmartLink to Home. */
@RunWith(RobolectricTestRunner.class)
public class AddWifiDeviceJobsTest {
    private static final String SSID = "HomeNet";
    private static final String WIFI_PASSWORD = "wifi-pass";
    private AppHarness harness;

    @Before
    public void setUp() throws Exception {
        // A fresh process has a fresh default EventBus: the screens of an earlier test in this JVM
        // are never destroyed and would still receive "addDeviceSuccess".
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        harness = new AppHarness();
        // The phone is on the Wi-Fi network the device is to join.
        ConnectivityManager connectivity = (ConnectivityManager) harness.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registers a connected TYPE_WIFI network, so connectivity queries in the app see Wi-Fi as
        // up.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(SSID);
        // The SSID comes from the WifiManager's connection info, and openPairing later asserts
        // that the Wi-Fi screen's title equals it.
        shadowOf((WifiManager) harness.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // A sticky broadcast is also delivered to receivers registered later, so screens opened
        // after setUp still see the connected state.
        harness.app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void tearDown() throws Exception {
        // The linked MAC is static, so it would carry into the next test if it were left set.
        MulticastSmartLinker.setLinkedModuleMac(null);
        harness.stop();
    }

    /** Home "+" → the device type → the Wi-Fi screen with its password → the pairing screen. */
    private Activity openPairing(MainActivity main, int typeRow) {
        main.findViewById(R.id.mainFragment_add).performClick();
        harness.until(DeviceTypeActivity.class).findViewById(typeRow).performClick();
        ConfigWifiActivity config = harness.until(ConfigWifiActivity.class);
        // The Wi-Fi screen titles itself with the SSID set in setUp.
        assertEquals(SSID, ((TextView) config.findViewById(R.id.configWifi_title)).getText().toString());
        ((EditText) config.findViewById(R.id.configWifi_pwd)).setText(WIFI_PASSWORD);
        config.findViewById(R.id.configWifi_next).performClick();
        // Heater and curtain lead to different pairing activities, so the wait accepts either, and
        // the callers check which one opened.
        harness.until("the pairing screen", () -> harness.current() instanceof AddDeviceActivity
                || harness.current() instanceof AddCurtainActivity);
        Activity pairing = harness.current();
        // The location prompt (the system's screen, taken here): the person accepts it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(harness.app).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest prompt = shadowOf(pairing).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, prompt.requestedPermissions[0]);
        // The grant is made first so that later permission checks pass. The result callback is
        // then called directly, because no system screen answers it.
        shadowOf(harness.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        pairing.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        return pairing;
    }

    /** Starts SmartLink and waits for the name dialog that follows the module's answer. */
    private Dialog linkModule(Activity pairing, String mac) {
        // The SmartLink call reports this MAC as the linked module. With null no module answers,
        // as the timeout test shows.
        MulticastSmartLinker.setLinkedModuleMac(mac);
        pairing.findViewById(R.id.addDevice_next).performClick();
        // The name dialog is recognised by its input field, which tells it apart from the waiting
        // dialog shown while SmartLink runs.
        harness.until("the name dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.commonDialog_input) != null);
        return ShadowDialog.getLatestDialog();
    }

    private void name(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.commonDialog_input)).setText(name);
        dialog.findViewById(R.id.commonDialog_confirm).performClick();
    }

    /**
     * MainActivity is singleTask: the add screen's start of it brings back the Home that is
     * already open (the harness would create a second one). Runs the app until that start and
     * takes it; the open Home refreshes on "addDeviceSuccess".
     */
    private void untilHomeIsStarted() {
        // The loop advances the looper's own clock, so the 20000 ms limit is kept on wall-clock
        // time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each pass moves the main looper 50 ms ahead and runs what falls due, so delayed
            // posts in the add flow get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(harness.app).getNextStartedActivity();
            if (next != null) {
                // The first activity started after naming must be MainActivity, and any other
                // activity fails the test instead of being skipped.
                assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
                return;
            }
            assertTrue("Home is started again", System.currentTimeMillis() < end);
            // Gives other threads real time between passes.
            SystemClock.sleep(15);
        }
    }

    /**
     * Searches the account's list named list for the entry whose device_id is id. It returns null
     * when none matches, which the naming tests use to show that nothing was added.
     */
    private JsonObject added(String list, String id) {
        for (JsonElement e : harness.rest.account(AppHarness.PHONE).devices.get(list)) {
            if (id.equals(e.getAsJsonObject().get("device_id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void addsAWifiHeaterAndHomeListsIt() {
        // The account starts with six devices, so a successful add brings Home to seven rows.
        MainActivity main = AppStartTest.signIn(harness, AppHarness.PASSWORD);
        AppStartTest.homeDevices(harness, main, 6);
        Activity pairing = openPairing(main, R.id.deviceType_heater);
        assertTrue(pairing instanceof AddDeviceActivity);
        Dialog dialog = linkModule(pairing, "ACCF23000001");
        // By the time the name dialog shows, the Wi-Fi password has been saved in preferences
        // under the SSID as key.
        assertEquals(WIFI_PASSWORD, SPUtils.get(harness.app, SSID, "", ""));
        name(dialog, "Study heater");
        untilHomeIsStarted();
        assertEquals(harness.app.getString(R.string.add_device_success), ShadowToast.getTextOfLatestToast());
        AppStartTest.homeDevices(harness, main, 7);
        assertTrue(AppHarness.visibleText(main).contains("Study heater"));
        // Heaters are stored in the thermostats list.
        JsonObject heater = added("thermostats", "ACCF23000001");
        assertEquals("heater", heater.get("device_type").getAsString());
        assertEquals(SSID, heater.get("wifi_name").getAsString());
        assertEquals(harness.app.getString(R.string.default_city), heater.get("location").getAsString());
    }

    @Test
    public void addsAWifiCurtainAndHomeListsIt() {
        MainActivity main = AppStartTest.signIn(harness, AppHarness.PASSWORD);
        AppStartTest.homeDevices(harness, main, 6);
        Activity pairing = openPairing(main, R.id.deviceType_curtain);
        assertTrue(pairing instanceof AddCurtainActivity);
        name(linkModule(pairing, "ACCF23000002"), "Study curtain");
        untilHomeIsStarted();
        AppStartTest.homeDevices(harness, main, 7);
        assertTrue(AppHarness.visibleText(main).contains("Study curtain"));
        JsonObject curtain = added("curtains", "ACCF23000002");
        assertEquals("cloth_curtain", curtain.get("device_type").getAsString());
        assertEquals(SSID, curtain.get("wifi_name").getAsString());
    }

    @Test
    public void aTakenNameKeepsTheNameDialogForAnotherName() {
        MainActivity main = AppStartTest.signIn(harness, AppHarness.PASSWORD);
        AppStartTest.homeDevices(harness, main, 6);
        Dialog dialog = linkModule(openPairing(main, R.id.deviceType_heater), "ACCF23000004");
        name(dialog, "Bedroom heater");
        // Home already lists a device named Bedroom heater, so this name is refused and the app
        // shows the taken-name toast.
        String taken = harness.app.getString(R.string.device_name_existed);
        harness.until("the taken-name toast", () -> taken.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertEquals(null, added("thermostats", "ACCF23000004"));
        // The dialog that is still open takes a second name, and the device is then added under
        // it.
        name(dialog, "Guest heater");
        untilHomeIsStarted();
        AppStartTest.homeDevices(harness, main, 7);
        assertEquals("Guest heater", added("thermostats", "ACCF23000004").get("tag").getAsString());
    }

    @Test
    public void anEmptyNameIsRefusedAndNothingIsAdded() {
        MainActivity main = AppStartTest.signIn(harness, AppHarness.PASSWORD);
        AppStartTest.homeDevices(harness, main, 6);
        Dialog dialog = linkModule(openPairing(main, R.id.deviceType_heater), "ACCF23000003");
        // A name of spaces only is treated as empty: the app shows the input-name toast and
        // nothing reaches the account.
        name(dialog, "   ");
        // Nothing can be waited for when nothing should happen, so the app runs for a fixed time
        // before the check.
        harness.run(500);
        assertEquals(harness.app.getString(R.string.input_deviceName), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(null, added("thermostats", "ACCF23000003"));
    }

    @Test
    public void aModuleThatNeverAnswersTimesOutAfterTwentySeconds() {
        MainActivity main = AppStartTest.signIn(harness, AppHarness.PASSWORD);
        AppStartTest.homeDevices(harness, main, 6);
        Activity pairing = openPairing(main, R.id.deviceType_heater);
        // No module answers, so SmartLink runs on until its timeout.
        MulticastSmartLinker.setLinkedModuleMac(null);
        pairing.findViewById(R.id.addDevice_next).performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // After 15 seconds the waiting dialog is still up, so the timeout comes later than that,
        // and until then waits for its toast.
        harness.run(15000);
        assertTrue(waiting.isShowing());
        String timeout = harness.app.getString(R.string.smartlinker_timeout);
        harness.until("the timeout toast", () -> timeout.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(waiting.isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        // The waiting dialog gives way to a separate notice dialog, and the pairing screen stays
        // the current activity.
        assertTrue(notice != waiting && notice.isShowing());
        assertTrue(pairing == harness.current());
    }
}
