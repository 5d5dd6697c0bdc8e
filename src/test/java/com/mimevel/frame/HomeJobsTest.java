/*
 * Robolectric tests that start the app from sign-in through AppHarness and work each job of the
 * Home tab. The jobs covered are the device list with pull refresh and group filter, the empty
 * state, live switch state from the LAN gateway, light channels, renaming, door locks, the heater
 * and curtain rows, the update offer and the add-device guide. home() sets the main and devices
 * fields that position, bean, row and titles read, so it must run first. Most checks tap a row's
 * view, then wait through toast() or harness.until for the asynchronous answer before reading the
 * adapter's data or the records kept on harness.rest.
 */
package com.mimevel.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elrorio.smarthome.manager.MyService;
import com.elrorio.smarthome.thread.SendThread;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mimevel.AppHarness;
import com.mimevel.R;
import com.mimevel.entity.MyDeviceBean;
import com.mimevel.utils.FileUtils;
import com.mimevel.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The jobs of the Home tab (MainFragment), each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Device ids built from the gateway id. HALL takes that channel offline on the server, and
     * LOCK reads the Front door's operate log there.
     */
    private static final String HALL = AppHarness.GATEWAY_ID + "-1-0";
    private static final String LOCK = AppHarness.GATEWAY_ID + "-2";

    private AppHarness harness;
    private MainActivity main;
    /**
     * The Home list's adapter, set by home(). Its data order is the row order the helpers search.
     */
    private BaseQuickAdapter<?, ?> devices;

    @Before
    public void setUp() throws Exception {
        // A fresh process has no gateway address yet; the previous test's one would let the first
        // command reconnect before the scan picks the gateway.
        MyService.gatewayIP = null;
        // A new harness per test, made after the gateway address has been cleared.
        harness = new AppHarness();
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    /**
     * Signs in with the correct password and waits until Home's adapter holds count devices.
     */
    private void home(int count) {
        main = AppStartTest.signIn(harness, AppHarness.PASSWORD);
        devices = AppStartTest.homeDevices(harness, main, count);
    }

    /** Home once the LAN link to the seeded gateway is up and its device records are read. */
    private void homeWithGateway(int count) {
        home(count);
        // Waits for three conditions together: the stored gateway_id preference names the seeded
        // gateway, the service's socket is usable, and MyService.allDevice has an entry at key 2.
        // A test that talks to the gateway before all three hold could race the link setup.
        harness.until("the gateway link", () -> AppHarness.GATEWAY_ID.equals(SPUtils.get(harness.app, "gateway_id", "", ""))
                && SendThread.isSocketAvailable(MyService.sSocket) && MyService.allDevice.get(2) != null);
    }

    private RecyclerView list() {
        // Looked up on each call, so it always uses the current main activity.
        return main.findViewById(R.id.mainFragment_recyclerview);
    }

    /**
     * Linear search of the adapter data by tag. When no row matches, it throws an AssertionError
     * naming the tag, so a missing device fails with a readable message.
     */
    private int position(String tag) {
        for (int i = 0; i < devices.getData().size(); i++) {
            if (tag.equals(((MyDeviceBean) devices.getData().get(i)).getTag())) {
                return i;
            }
        }
        throw new AssertionError("no row " + tag);
    }

    private MyDeviceBean bean(String tag) {
        return (MyDeviceBean) devices.getData().get(position(tag));
    }

    /** The row of the device named {@code tag}, laid out tall enough to hold every row. */
    private View row(String tag) {
        RecyclerView list = list();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        // Adapter positions run one ahead of data indexes, as titles() also assumes. The device at
        // data index 0, for example, is found at adapter position 1. The 4000 px height makes room
        // for every device row.
        return list.findViewHolderForAdapterPosition(position(tag) + 1).itemView;
    }

    private void click(String tag, int id) {
        row(tag).findViewById(id).performClick();
    }

    private void toast(String text, Runnable action) {
        // Counting toasts first means an earlier toast with the same text cannot end the wait.
        // Only a new toast whose text matches does.
        int before = ShadowToast.shownToastCount();
        action.run();
        harness.until("toast " + text, () -> ShadowToast.shownToastCount() > before
                && text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private Dialog dialogWith(int viewId) {
        // The resource entry name only labels the wait's message. The condition requires the
        // latest dialog to contain the view, so an older dialog still on record is not taken for
        // the new one.
        harness.until("a dialog with " + main.getResources().getResourceEntryName(viewId), () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The first device of one of the account's lists on the REST stand-in. */
    private JsonObject serverDevice(String list) {
        // The account's devices are kept per list name, such as switch_channel, thermostats, lock
        // or curtains. This returns the first device of the named list.
        return harness.rest.account(AppHarness.PHONE).devices.get(list).get(0).getAsJsonObject();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < devices.getData().size(); i++) {
            // Reads the titles from laid-out view holders, so a layout must come first. The first
            // test does this by calling row before titles.
            RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(i + 1);
            titles.add(((TextView) holder.itemView.findViewById(R.id.mainDevice_title)).getText().toString());
        }
        return titles;
    }

    /** A finger dragging the list down by 300 px. */
    static void pullDown(View view) {
        // Every event shares the down time t. The finger moves from y 100 to y 400 at x 300 over
        // 150 ms, a 300 px drag, and the events go straight to the view's dispatchTouchEvent.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 300, 400, 0));
    }

    // ---------------------------------------------------------------- 1. my devices

    @Test
    public void homeListsEveryDeviceRefreshesOnPullAndFiltersByGroup() {
        home(6);
        // Lays the list out so that titles() finds a holder for all six rows.
        row("Front door");
        // Home orders the heater, then the curtain, then the three switch channels, then the lock.
        assertEquals(List.of("Bedroom heater", "Living room curtain", "Hall", "Porch", "Stairs", "Front door"), titles());

        JsonObject blind = new JsonObject();
        blind.addProperty("device_id", "C0FFEE000002");
        blind.addProperty("device_type", "cloth_curtain");
        blind.addProperty("tag", "Study curtain");
        // A seventh device exists only on the server until the pull refresh below reloads Home,
        // which the wait for seven rows confirms.
        harness.rest.addDevice(AppHarness.PHONE, "curtains", blind);
        pullDown(main.findViewById(R.id.mainFragment_smartRefresh));
        harness.until("the pulled list", () -> devices.getData().size() == 7);

        main.findViewById(R.id.mainFragment_myDevice).performClick();
        Dialog groups = dialogWith(R.id.selecteGroup_recycler);
        RecyclerView groupList = groups.findViewById(R.id.selecteGroup_recycler);
        groupList.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        groupList.layout(0, 0, 720, 1280);
        // Position 0 of the picker is the All entry, so Bedroom sits at position 1.
        TextView bedroom = groupList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.selectGroupItem_name);
        assertEquals("Bedroom", bedroom.getText().toString());
        bedroom.performClick();
        // Picking a group closes the dialog and filters Home at once, so these checks do not wait.
        assertFalse(groups.isShowing());
        assertEquals(1, devices.getData().size());
        assertEquals("Bedroom heater", ((MyDeviceBean) devices.getData().get(0)).getTag());
    }

    @Test
    public void anEmptyDeviceListShowsTheEmptyView() {
        // Empties all four device lists on the server before sign-in, so Home loads no devices at
        // all.
        for (String list : new String[] {"thermostats", "curtains", "switch_channel", "lock"}) {
            harness.rest.account(AppHarness.PHONE).devices.put(list, new JsonArray());
        }
        main = AppStartTest.signIn(harness, AppHarness.PASSWORD);
        View empty = main.findViewById(R.id.mainFragment_noDevice);
        harness.until("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        // With no devices, the add button is hidden while the empty view is shown.
        assertEquals(View.GONE, main.findViewById(R.id.mainFragment_add).getVisibility());
    }

    // ---------------------------------------------------------------- 2. LAN link, live switch state

    @Test
    public void aSwitchPressedAtTheWallFlipsItsRowsWithoutARefresh() {
        homeWithGateway(6);
        assertEquals(AppHarness.GATEWAY_ID, SPUtils.get(harness.app, "gateway_id", "", ""));
        // The pressed state 0b101 sets the first and third bits. The test expects Hall and Stairs
        // on and Porch off. Their rows change without any refresh being triggered.
        harness.gateway.pressSwitch(1, 0b101);
        harness.until("Hall and Stairs on", () -> bean("Hall").getStatus() == 1 && bean("Stairs").getStatus() == 1);
        assertEquals(0, bean("Porch").getStatus());
        // Checks the shown status text as well as the data, proving the row was rebound.
        assertEquals(main.getString(R.string.status_open),
                ((TextView) row("Stairs").findViewById(R.id.mainDevice_status)).getText().toString());
        // Home's 8.6 s timer sends the heartbeat on the live link and logs the gateway's answer.
        harness.until("a heartbeat answer", () -> ShadowLog.getLogsForTag("mimevel").stream()
                .anyMatch(log -> log.msg.matches("haha3456 +=+> +4 +true")));
        // The socket is still usable after the heartbeat's answer has been logged.
        assertTrue(SendThread.isSocketAvailable(MyService.sSocket));
    }

    // ---------------------------------------------------------------- 3. light channel

    @Test
    public void aLightChannelSwitchesOnAndOffAndReportsOffline() {
        home(6);
        // Each tap on the row toggles the channel: the first turns it on and the server's status
        // becomes 1, the second turns it off.
        toast(main.getString(R.string.started), () -> click("Hall", R.id.mainDevice_itemView));
        assertEquals(1, bean("Hall").getStatus());
        assertEquals(1, serverDevice("switch_channel").get("status").getAsInt());
        toast(main.getString(R.string.closed), () -> click("Hall", R.id.mainDevice_itemView));
        assertEquals(0, bean("Hall").getStatus());

        // With HALL offline on the server, the light button gets the info_22001 toast and the
        // channel's status stays 0.
        harness.rest.setDeviceOnline(HALL, false);
        toast(main.getString(R.string.info_22001), () -> click("Hall", R.id.mainDevice_openLight));
        assertEquals(0, bean("Hall").getStatus());
    }

    // ---------------------------------------------------------------- 4. rename

    @Test
    public void aSwitchChannelADeviceAndALockAreRenamed() {
        home(6);
        // One rename each of a switch channel, a thermostat and a lock, all through the same input
        // dialog.
        String[][] renames = {{"Hall", "Hallway"}, {"Bedroom heater", "Nursery heater"}, {"Front door", "Main door"}};
        for (String[] rename : renames) {
            click(rename[0], R.id.mainDevice_modify);
            Dialog dialog = dialogWith(R.id.commonDialog_input);
            ((EditText) dialog.findViewById(R.id.commonDialog_input)).setText(rename[1]);
            toast(main.getString(R.string.deviceName_modify_success), () -> dialog.findViewById(R.id.commonDialog_confirm).performClick());
            // The row is found by its new name, which shows the adapter data changed, not just the
            // text on screen.
            assertEquals(rename[1], ((TextView) row(rename[1]).findViewById(R.id.mainDevice_title)).getText().toString());
        }
        // Each rename reaches the device's record in its own server list.
        assertEquals("Hallway", serverDevice("switch_channel").get("tag").getAsString());
        assertEquals("Nursery heater", serverDevice("thermostats").get("tag").getAsString());
        assertEquals("Main door", serverDevice("lock").get("tag").getAsString());
    }

    // ---------------------------------------------------------------- 5. door lock

    private void unlock(String tag, String pin, String expected) {
        // Tapping a lock row opens the PIN dialog. The expected toast text is passed in, so the
        // same helper covers both wrong and right PINs.
        click(tag, R.id.mainDevice_itemView);
        Dialog dialog = dialogWith(R.id.lockPwd_input);
        ((EditText) dialog.findViewById(R.id.lockPwd_input)).setText(pin);
        toast(expected, () -> dialog.findViewById(R.id.lockPwd_confirm).performClick());
    }

    @Test
    public void aLockOpensWithItsPinOverTheLanOrThroughTheServer() {
        // A second lock whose gate_id is given here, with its PIN set on the server. Unlike the
        // Front door, unlocking it leaves an entry in the server's operate log.
        JsonObject garage = new JsonObject();
        garage.addProperty("device_id", "FEDCBA9876543210-3");
        garage.addProperty("device_type", "lock");
        garage.addProperty("tag", "Garage door");
        garage.addProperty("gate_id", "FEDCBA9876543210");
        garage.addProperty("device_index", 3);
        harness.rest.addDevice(AppHarness.PHONE, "lock", garage);
        harness.rest.setLockPin("FEDCBA9876543210-3", "4321");
        // Home now lists seven devices, the six seeded ones plus the garage lock.
        homeWithGateway(7);
        // A wrong PIN, 9999, comes first. The right one, 1234, then opens the Front door.
        unlock("Front door", "9999", "密码错误");
        unlock("Front door", "1234", "已开锁");
        // The Front door's unlock left nothing in the server's operate log.
        assertTrue(harness.rest.operateLog(LOCK).isEmpty());

        unlock("Garage door", "4321", "已开锁");
        // The garage unlock is logged on the server with the content unlocked.
        assertEquals("unlocked", harness.rest.operateLog("FEDCBA9876543210-3").get(0).get("content").getAsString());
    }

    // ---------------------------------------------------------------- 6. heater

    @Test
    public void theHeaterRowSwitchesPowerAndMode() {
        home(6);
        // The pull button expands the heater row, showing its exten1 controls.
        click("Bedroom heater", R.id.mainDevice_pull);
        assertEquals(View.VISIBLE, row("Bedroom heater").findViewById(R.id.mainDevice_exten1).getVisibility());
        // The power toast reads the device name followed by the started string.
        toast("Bedroom heater" + main.getString(R.string.started), () -> click("Bedroom heater", R.id.mainDevice_switch));
        toast(main.getString(R.string.enery_mode), () -> click("Bedroom heater", R.id.mainDevice_enery));
        // The server's heater record shows power on and model ecq after energy mode. childlock
        // stays 0 because nothing touched it.
        JsonObject detail = harness.rest.heaterDetail("A0B1C2D3E4F5");
        assertEquals(1, detail.get("on_off").getAsInt());
        assertEquals("ecq", detail.get("model").getAsString());
        assertEquals(0, detail.get("childlock").getAsInt());
        toast(main.getString(R.string.plan_mode), () -> click("Bedroom heater", R.id.mainDevice_plan));
        // Plan mode sets the model to auto both on the server and in Home's data.
        assertEquals("auto", harness.rest.heaterDetail("A0B1C2D3E4F5").get("model").getAsString());
        assertEquals("auto", bean("Bedroom heater").getModel());
    }

    // ---------------------------------------------------------------- 7. curtain

    @Test
    public void theCurtainRowOpensClosesAndStops() {
        home(6);
        // Expanding the curtain row shows its exten2 controls.
        click("Living room curtain", R.id.mainDevice_pull);
        assertEquals(View.VISIBLE, row("Living room curtain").findViewById(R.id.mainDevice_exten2).getVisibility());
        toast("Living room curtain" + main.getString(R.string.opening), () -> click("Living room curtain", R.id.mainDevice_open));
        // Open sets the server's curtain status to 100 and close sets it to 0. After stop, the
        // row's own status reads 0.
        assertEquals(100, harness.rest.curtainStatus("C0FFEE000001"));
        toast("Living room curtain" + main.getString(R.string.closeing), () -> click("Living room curtain", R.id.mainDevice_close));
        assertEquals(0, harness.rest.curtainStatus("C0FFEE000001"));
        toast("Living room curtain" + main.getString(R.string.stoped), () -> click("Living room curtain", R.id.mainDevice_stop));
        assertEquals(0, bean("Living room curtain").getStatus());
    }

    // ---------------------------------------------------------------- 8. app update

    @Test
    public void aNewerVersionIsOfferedOnceDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = "a newer app package".getBytes();
        // Version code 2 is offered here. theInstalledVersionIsNotOffered shows that version code
        // 1 is not offered.
        harness.rest.setVersion(2, "1.1.0", "Fixes", apk);
        home(6);
        Dialog update = dialogWith(R.id.update_version);
        assertEquals("1.1.0", ((TextView) update.findViewById(R.id.update_version)).getText().toString());
        // No installer here: UpdateUtils reports it instead of the harness following the intent.
        shadowOf(harness.app).checkActivities(true);
        // Confirming downloads the package to the download path as mimevel.apk. The wait ends when
        // UpdateUtils logs that no installer was found, and the saved file must then match the
        // served bytes exactly.
        update.findViewById(R.id.update_confirm).performClick();
        File file = new File(FileUtils.getDownLoadPath(harness.app) + "mimevel.apk");
        harness.until("the installer call", () -> ShadowLog.getLogsForTag("UpdateUtils").stream()
                .anyMatch(log -> log.msg.startsWith("no installer")));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        // Turns the activity check back off before the app is started again.
        shadowOf(harness.app).checkActivities(false);
        main.finish(); // the app closed, then started again
        // Launching again must produce a new MainActivity instance, which replaces main before
        // Home's devices are awaited.
        harness.launch();
        MainActivity again = harness.until(MainActivity.class);
        assertNotSame(main, again);
        main = again;
        devices = AppStartTest.homeDevices(harness, main, 6);
        harness.run(1500); // the version check of the second Home answers
        // distinct counts each dialog once even if it is recorded twice. Exactly one update dialog
        // over both starts means the second start did not offer the version again.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().distinct().filter(d -> d.findViewById(R.id.update_version) != null).count());
    }

    @Test
    public void theInstalledVersionIsNotOffered() {
        harness.rest.setVersion(1, "1.0", "Installed", "the installed app package".getBytes());
        home(6);
        harness.run(1500); // the version check answers
        // No update dialog was ever shown for the installed version.
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.update_version) != null).count());
    }

    // ---------------------------------------------------------------- 9. guide cover

    @Test
    public void theAddDeviceGuideCoversHomeOnce() {
        home(6);
        String cover = main.getString(R.string.guide_cover_add);
        // The guide's cover text becomes visible shortly after Home loads.
        harness.until("the guide cover", () -> AppHarness.visibleText(main).contains(cover));
        ViewGroup root = main.findViewById(R.id.baseActivity_root);
        // The cover is the root's last child, and a tap anywhere on it removes it.
        root.getChildAt(root.getChildCount() - 1).performClick(); // the cover, tapped anywhere
        assertFalse(AppHarness.visibleText(main).contains(cover));

        main.finish(); // the app closed, then started again
        harness.launch();
        MainActivity again = harness.until(MainActivity.class);
        AppStartTest.homeDevices(harness, again, 6);
        // After a restart and a loaded Home, the cover is not shown again.
        assertFalse(AppHarness.visibleText(again).contains(cover));
    }
}
