package com.mimevel.lightTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elrorio.smarthome.manager.MyService;
import com.elrorio.smarthome.thread.SendThread;
import com.elrorio.smarthome.utils.Constants;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mimevel.AppHarness;
import com.mimevel.R;
import com.mimevel.entity.MyDeviceBean;
import com.mimevel.frame.AddGatewayActivity;
import com.mimevel.frame.AddSwitchActivity;
import com.mimevel.frame.AppStartTest;
import com.mimevel.frame.DeviceTypeActivity;
import com.mimevel.frame.MainActivity;
import com.mimevel.frame.MyDeviceActivity;
import com.mimevel.frame.MyGatewayActivity;
import com.mimevel.frame.SetServerIpActivity;
import com.mimevel.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * Gateways, switches and locks over the LAN: each job from the app's start, against the
 * REST stand-in and the gateway simulator.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayJobsTest {
    private static final String GW = AppHarness.GATEWAY_ID;
    /** 203.0.113.18, the server address the add and set-server screens write (0x47). */
    private static final byte[] SERVER = {(byte) 203, 0, 113, 18};
    private AppHarness harness;

    @Before
    public void setUp() throws Exception {
        // Each test is a fresh app process: without this the last test's gateway address (the
        // library's static) and its screens (still EventBus subscribers, with their old token)
        // would take part in this one.
        MyService.gatewayIP = null;
        // With defaultInstance null, EventBus.getDefault() builds a new bus on its next use.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        harness = new AppHarness();
    }

    @After
    public void tearDown() throws Exception {
        // Only the pairing test installs the test clock. Clearing it here lets later tests' Rx
        // timers run in real time.
        RxJavaPlugins.setComputationSchedulerHandler(null);
        harness.stop();
    }

    private MainActivity signIn() {
        MainActivity main = AppStartTest.signIn(harness, AppHarness.PASSWORD);
        // Home shows 6 devices after sign-in. The tests check how that count changes: 8 after a
        // two-channel device joins, 2 after a gateway delete, 3 after a switch reset.
        AppStartTest.homeDevices(harness, main, 6);
        return main;
    }

    /** Home has found the gateway and holds the control link to it. */
    private void untilHomeLinked() {
        // Tests that need the gateway to receive something wait here first. That needs both a live
        // socket and the stored gateway_id.
        harness.until("Home's gateway link", () -> SendThread.isSocketAvailable(MyService.sSocket)
                && GW.equals(SPUtils.get(harness.app, "gateway_id", "", "")));
    }

    /** Home's "+" → device type "switch" → the gateway chooser, once its list has loaded. */
    private GatewayActivity openGatewayChooser(MainActivity main) {
        main.findViewById(R.id.mainFragment_add).performClick();
        harness.until(DeviceTypeActivity.class).findViewById(R.id.deviceType_switch).performClick();
        GatewayActivity gateways = harness.until(GatewayActivity.class);
        // Either rows or the "No gateways" toast ends the wait, so an account without gateways
        // does not hang here.
        harness.until("the gateway list", () -> !gateways.isFinishing() && (rows(gateways, R.id.gateway_recyclerview) > 0
                || "No gateways".equals(ShadowToast.getTextOfLatestToast())));
        return gateways;
    }

    /** The Mine tab's row {@code entry}, and the screen it opens. */
    private <T extends Activity> T openFromMine(MainActivity main, int entry, Class<T> screen) {
        ((TabLayout) main.findViewById(R.id.main_tabLayout)).getTabAt(3).select();
        harness.run(200);
        main.findViewById(entry).performClick();
        return harness.until(screen);
    }

    private static int rows(Activity activity, int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(list)).getAdapter();
        // A list with no adapter yet counts as 0 rows, so waits can poll before the screen sets
        // one.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The view of row {@code position} after a layout pass. */
    private static View row(Activity activity, int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 1280);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * MainActivity is singleTask in the manifest, so the app's startActivity brings the running
     * Home back to the front instead of making a second one (which the harness would do). Runs
     * the app until that start and takes it off the queue, leaving Home as it is.
     */
    private void untilHomeIsBroughtBack() throws InterruptedException {
        // Gives the app 20 s. Each round advances the main looper 50 ms so posted work runs, and
        // sleeps 15 ms of real time for the socket threads.
        long end = System.currentTimeMillis() + 20000;
        Intent next;
        while ((next = shadowOf(harness.app).peekNextStartedActivity()) == null) {
            assertTrue("Home was not started again", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(15);
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Takes the intent off the queue so a later peek does not see this start again.
        shadowOf(harness.app).getNextStartedActivity();
    }

    private List<String> restIds(String list) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : harness.rest.account(AppHarness.PHONE).devices.get(list)) {
            ids.add(e.getAsJsonObject().get("device_id").getAsString());
        }
        return ids;
    }

    private JsonObject restGateway() {
        List<JsonObject> gateways = harness.rest.account(AppHarness.PHONE).gateways;
        // null stands for "no gateway": not yet added, or deleted.
        return gateways.isEmpty() ? null : gateways.get(0);
    }

    /** Job 1: tap the gateway, its devices are read over the LAN and sent; they changed, so Home. */
    @Test
    public void choosingAGatewaySyncsItsDevicesAndGoesHomeWhenTheyChanged() throws Exception {
        // The two names become channels GW-3-0 and GW-3-1. That changes the gateway's device list,
        // so the app goes Home, and Home's 6 devices become 8.
        harness.gateway.addDevice(0x08, "Desk", "Shelf");
        MainActivity main = signIn();
        GatewayActivity gateways = openGatewayChooser(main);
        row(gateways, R.id.gateway_recyclerview, 0).performClick();
        untilHomeIsBroughtBack();
        assertTrue(gateways.isFinishing());
        assertEquals(List.of(GW + "-1-0", GW + "-1-1", GW + "-1-2", GW + "-3-0", GW + "-3-1"), restIds("switch_channel"));
        assertEquals(List.of(GW + "-2"), restIds("lock"));
        AppStartTest.homeDevices(harness, main, 8);
    }

    /** Job 2: the chooser's "add" scans, connects, adds the gateway, writes 0x47 and returns it. */
    @Test
    public void discoveringAGatewayAddsItAndReturnsItToTheChooser() throws Exception {
        // An empty list makes the chooser show "No gateways", so the scanned gateway is the only
        // row afterwards.
        harness.rest.account(AppHarness.PHONE).gateways.clear();
        MainActivity main = signIn();
        GatewayActivity gateways = openGatewayChooser(main);
        gateways.findViewById(R.id.mainToolbar_chiildText).performClick();
        AddGatewayActivity add = harness.until(AddGatewayActivity.class);
        harness.until("the scanned gateway", () -> rows(add, R.id.addGateway_recyclerview) == 1);
        row(add, R.id.addGateway_recyclerview, 0).performClick();
        harness.until("the added gateway", () -> restGateway() != null);
        // The gateway is stored with Constants.BROADCAST_ADDRESS as its address, not the address
        // it answered from.
        assertEquals(Constants.BROADCAST_ADDRESS, restGateway().get("gate_ip").getAsString());
        assertEquals("Living room", restGateway().get("tag").getAsString());
        harness.until("the server address", () -> harness.gateway.serverAddress() != null);
        assertArrayEquals(SERVER, harness.gateway.serverAddress());
        harness.until("the chooser back with the gateway", () -> harness.current() == gateways
                && rows(gateways, R.id.gateway_recyclerview) == 1);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("Living room", ((TextView) row(gateways, R.id.gateway_recyclerview, 0)
                .findViewById(R.id.gateway_item_title)).getText().toString());
        // Opening add again and backing out must not return RESULT_OK. The chooser keeps its one
        // row.
        gateways.findViewById(R.id.mainToolbar_chiildText).performClick();
        AddGatewayActivity again = harness.until(AddGatewayActivity.class);
        again.findViewById(R.id.mainToolbar_back).performClick();
        harness.until("the chooser back unchanged", () -> harness.current() == gateways);
        assertEquals(1, rows(gateways, R.id.gateway_recyclerview));
    }

    /** Job 3: no change on sync → add-switch screen; permit-join lets a two-gang switch in. */
    @Test
    public void pairingASwitchAddsItAndGoesHome() throws Exception {
        MainActivity main = signIn();
        GatewayActivity gateways = openGatewayChooser(main);
        row(gateways, R.id.gateway_recyclerview, 0).performClick();
        AddSwitchActivity pair = harness.until(AddSwitchActivity.class);
        // A first 60 s window that no device joins ends with the button offering to pair again.
        TestScheduler clock = new TestScheduler(); // the countdown's interval runs on this clock
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        TextView go = pair.findViewById(R.id.addSwitch_go);
        go.performClick();
        // The interval's ticks sit on the test clock, which never moves by itself. triggerActions
        // runs the first one, and "60s" shows the countdown has started.
        harness.until("the countdown", () -> {
            clock.triggerActions();
            return "60s".equals(go.getText().toString());
        });
        // 61 s passes the end of the 60 s window without any device joining.
        clock.advanceTimeBy(61, TimeUnit.SECONDS);
        harness.until("the button idle again", () -> pair.getString(R.string.device_into_net).equals(go.getText().toString()));
        // The device joins only on the next permit-join, not during the window that already
        // closed.
        harness.gateway.waitToJoin(0x08, "Desk", "Shelf");
        go.performClick();
        untilHomeIsBroughtBack();
        assertTrue(pair.isFinishing());
        // The two devices the gateway starts with (GW-1 and GW-2), plus the new one.
        assertEquals(3, harness.gateway.deviceCount());
        assertTrue(restIds("switch_channel").containsAll(List.of(GW + "-3-0", GW + "-3-1")));
        assertEquals("Device added", ShadowToast.getTextOfLatestToast());
        AppStartTest.homeDevices(harness, main, 8);
    }

    /** Job 4: My gateways → edit → the new name goes to the server and into the gateway (0x51). */
    @Test
    public void renamingAGatewayRenamesItOnTheServerAndTheGateway() {
        MainActivity main = signIn();
        untilHomeLinked();
        MyGatewayActivity mine = openFromMine(main, R.id.mine_myGateway, MyGatewayActivity.class);
        harness.until("my gateways", () -> rows(mine, R.id.myGateway_recyclerview) == 1);
        row(mine, R.id.myGateway_recyclerview, 0).findViewById(R.id.myGateway_item_edit).performClick();
        // The dialog opened by the edit click just above.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_save_tag)).setText("Hallway hub");
        dialog.findViewById(R.id.dialog_save_confirm).performClick();
        harness.until("the gateway's new name", () -> "Hallway hub".equals(harness.gateway.name()));
        assertEquals("Hallway hub", restGateway().get("tag").getAsString());
        assertTrue(AppHarness.visibleText(mine).contains("Hallway hub"));
    }

    /** Job 5: My gateways → delete → the gateway and its switches and lock leave; Home reloads. */
    @Test
    public void deletingAGatewayEmptiesTheListAndHomeReloads() {
        MainActivity main = signIn();
        MyGatewayActivity mine = openFromMine(main, R.id.mine_myGateway, MyGatewayActivity.class);
        harness.until("my gateways", () -> rows(mine, R.id.myGateway_recyclerview) == 1);
        row(mine, R.id.myGateway_recyclerview, 0).findViewById(R.id.myGateway_item_delete).performClick();
        harness.until("the row to go", () -> rows(mine, R.id.myGateway_recyclerview) == 0);
        assertNull(restGateway());
        assertEquals(List.of(), restIds("switch_channel"));
        // 6 less the gateway's three switch channels and its lock.
        AppStartTest.homeDevices(harness, main, 2);
    }

    /** Job 6: set server → tap the gateway → probe, connect, 0x47 with the cloud address. */
    @Test
    public void settingTheServerAddressWritesItIntoTheGateway() {
        MainActivity main = signIn();
        SetServerIpActivity screen = openFromMine(main, R.id.mine_setServerIp, SetServerIpActivity.class);
        harness.until("the gateways", () -> rows(screen, R.id.setServerIp_recyclerview) == 1);
        row(screen, R.id.setServerIp_recyclerview, 0).performClick();
        harness.until("the server address", () -> harness.gateway.serverAddress() != null);
        assertArrayEquals(SERVER, harness.gateway.serverAddress());
        assertEquals(GW, SPUtils.get(harness.app, "gateway_id", "", ""));
    }

    /** Job 6, the probe that gets no answer: the "not on the same Wi-Fi" message, nothing sent. */
    @Test
    public void aGatewayThatDoesNotAnswerTheProbeIsNotOnTheSameWifi() {
        MainActivity main = signIn();
        SetServerIpActivity screen = openFromMine(main, R.id.mine_setServerIp, SetServerIpActivity.class);
        harness.until("the gateways", () -> rows(screen, R.id.setServerIp_recyclerview) == 1);
        // Stopped after the list has loaded, so only the probe finds nobody answering.
        harness.gateway.stop();
        row(screen, R.id.setServerIp_recyclerview, 0).performClick();
        harness.until("the message", () -> "The gateway is not on the same Wi-Fi as this phone".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(harness.gateway.serverAddress());
    }

    /** Job 8: My devices → delete on a switch channel → the gateway's switches go, then 0x30. */
    @Test
    public void deletingASwitchChannelClearsTheGatewaysSwitchesAndResetsIt() {
        MainActivity main = signIn();
        untilHomeLinked();
        MyDeviceActivity devices = openFromMine(main, R.id.mine_myDevice, MyDeviceActivity.class);
        harness.until("my devices", () -> rows(devices, R.id.myDevice_recyclerview) == 5);
        // Row 4 is a switch channel. Deleting it clears every switch on the gateway, not just that
        // channel.
        row(devices, R.id.myDevice_recyclerview, 4).findViewById(R.id.shareNext_delete).performClick();
        harness.until("the gateway's reset", () -> harness.gateway.deviceCount() == 0);
        assertEquals(List.of(), restIds("switch_channel"));
        assertEquals("Switches cleared", ShadowToast.getTextOfLatestToast());
        List<?> left = ((BaseQuickAdapter<?, ?>) ((RecyclerView) devices.findViewById(R.id.myDevice_recyclerview)).getAdapter()).getData();
        assertEquals(List.of("heater", "cloth_curtain"), left.stream().map(d -> ((MyDeviceBean) d).getDevice_type()).collect(Collectors.toList()));
        // Home keeps 3 of its 6 devices: only the three switch channels are gone.
        AppStartTest.homeDevices(harness, main, 3);
    }
}
