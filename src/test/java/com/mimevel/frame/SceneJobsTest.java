/*
 * Robolectric tests for the Scenes tab: listing and running scenes, building a scene from actions
 * and delays, refusing unnamed or empty scenes, reordering and trimming a scene in the edit
 * screen, configuring a recommended scene, and deleting scenes. Scenes are seeded straight into
 * the simulated server with addScene and JSON built by step()/steps(). Each test then checks the
 * server's customScenes, sysScenes or device state after driving the screens. Clicks, popups and
 * dialogs are reached through Robolectric shadows, while swipes, drags and wheel taps are
 * synthetic MotionEvents sent by touch(). tearDown unregisters every EventBus subscriber left by
 * the screens, so tests do not see each other's events.
 */
package com.mimevel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mimevel.AppHarness;
import com.mimevel.R;
import com.mimevel.entity.MySceneBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/** The scene jobs: view and run, create, edit and configure, delete. */
@RunWith(RobolectricTestRunner.class)
public class SceneJobsTest {
    private static final String HEATER = "A0B1C2D3E4F5";
    private static final String CURTAIN = "C0FFEE000001";
    /**
     * The hall light channel's id is built from the harness gateway id. It is used as the third
     * step of the reordered scene.
     */
    private static final String HALL = AppHarness.GATEWAY_ID + "-1-0";

    private AppHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
        // The harness never destroys the screens, so their EventBus registrations would outlive
        // the test and answer the next test's events.
        EventBus bus = EventBus.getDefault();
        // EventBus keeps its subscribers in a private map that is read here by reflection, because
        // the bus offers no public way to list them.
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        // The keys are copied into a new list first, because unregister removes entries from the
        // same map and iterating its live key set would throw ConcurrentModificationException.
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(bus)).keySet())) {
            bus.unregister(subscriber);
        }
    }

    @Test
    public void scenesAreListedAndRunAndAnEmptyRecommendedOneAsksToBeConfigured() {
        // A one-step scene that turns the heater on. Running it must set the server's heater
        // on_off to 1.
        harness.rest.addScene(AppHarness.PHONE, "Evening", steps(step(HEATER, "Bedroom heater", "heater", "Turn on", "on", "")));
        MainActivity main = scenes(1);
        assertTrue(AppHarness.visibleText(main).contains("Evening"));

        // Tapping the scene row runs it directly. The toast and the server state confirm the step
        // was carried out.
        row(main.findViewById(R.id.sceneFragment_recyclerView), 0).findViewById(R.id.sceneItem_item).performClick();
        toast("Scene started");
        assertEquals(1, harness.rest.heaterDetail(HEATER).get("on_off").getAsInt());

        // Outside edit mode, a recommended scene with no actions opens a dialog instead of
        // running. Its config button opens the configure screen, which receives the scene as a
        // serializable "sceneData" extra named "Home".
        main.findViewById(R.id.sceneFragment_recScene1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogScene_config).performClick();
        ModifyRecSceneActivity configure = harness.until(ModifyRecSceneActivity.class);
        assertEquals("Home", ((MySceneBean) configure.getIntent().getSerializableExtra("sceneData")).getScene_name());
    }

    @Test
    public void aSceneIsCreatedFromAnActionAndADelay() {
        // With no custom scenes the empty view's add button is the way in. scenes(0) waits for
        // that empty view.
        MainActivity main = scenes(0);
        main.findViewById(R.id.sceneFragment_empty_add).performClick();
        AddSceneActivity add = harness.until(AddSceneActivity.class);
        // Device 0 with action 0 puts the heater's "on" as the first step.
        pickAction(add, 0, 0);
        RecyclerView list = add.findViewById(R.id.addScene_recyclerView);
        harness.until("the action on the list", () -> list.getAdapter().getItemCount() == 1);

        add.findViewById(R.id.mainToolbar_rightIcon).performClick();
        shadowOf(harness.app).getLatestPopupWindow().getContentView().findViewById(R.id.popScene_addDelay).performClick();
        // Confirming without touching the wheels keeps the dialog's preset 10 h 10 min 10 s.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogAddDelay_confirm).performClick(); // as shown
        harness.until("the shown delay on the list", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("10 h 10 min 10 s delay", ((TextView) row(list, 1).findViewById(R.id.addScene_item_deviceName)).getText().toString());

        add.findViewById(R.id.mainToolbar_rightIcon).performClick();
        shadowOf(harness.app).getLatestPopupWindow().getContentView().findViewById(R.id.popScene_addDelay).performClick();
        Dialog delay = ShadowDialog.getLatestDialog();
        // The dialog is laid out at 720 × 1280 so that its wheels have a height, which tapWheel
        // needs to place its taps.
        layout(delay.getWindow().getDecorView());
        // Together the three taps turn the preset 10 h 10 min 10 s into 8 h 11 min 12 s.
        tapWheel(delay.findViewById(R.id.dialogAddDelay_addHour), -2);
        tapWheel(delay.findViewById(R.id.dialogAddDelay_hour), 1);
        tapWheel(delay.findViewById(R.id.dialogAddDelay_min), 2);
        // Gives the wheels time to settle on their new items before the value is read on confirm.
        harness.run(1500);
        delay.findViewById(R.id.dialogAddDelay_confirm).performClick();
        harness.until("the picked delay on the list", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("8 h 11 min 12 s delay", ((TextView) row(list, 2).findViewById(R.id.addScene_item_deviceName)).getText().toString());

        add.findViewById(R.id.addScene_saveScene).performClick();
        // Saving asks for a name in a dialog, and the name typed there becomes the scene name
        // shown on the Scenes tab.
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.dialogAddScene_pwd)).setText("Bedtime");
        name.findViewById(R.id.dialogAddScene_confirm).performClick();
        toast("Scene added");
        harness.until("the new scene on Scenes", () -> AppHarness.visibleText(main).contains("Bedtime"));
        JsonArray content = harness.rest.account(AppHarness.PHONE).customScenes.get(0).getAsJsonArray("scene_content");
        assertEquals(HEATER, content.get(0).getAsJsonObject().get("exe_device_id").getAsString());
        assertEquals("on", content.get(0).getAsJsonObject().get("exe_action").getAsString());
        assertEquals("delay", content.get(1).getAsJsonObject().get("op_type").getAsString());
        // Delays are stored as minutes in a float: 10 h 10 min 10 s is 600 + 10 + 10/60 ≈ 610.167,
        // and 8 h 11 min 12 s is 480 + 11 + 0.2 = 491.2. The 0.001 tolerance absorbs the float
        // rounding.
        assertEquals(10 * 60 + 10 + 10 / 60f, content.get(1).getAsJsonObject().get("time").getAsFloat(), 0.001);
        assertEquals(8 * 60 + 11 + 12 / 60f, content.get(2).getAsJsonObject().get("time").getAsFloat(), 0.001);
    }

    @Test
    public void aSceneIsNotSavedWithoutANameOrWithoutAnAction() {
        MainActivity main = scenes(0);
        main.findViewById(R.id.sceneFragment_empty_add).performClick();
        AddSceneActivity add = harness.until(AddSceneActivity.class);
        // Device 1 is the curtain. The action only needs to exist so that the name check, not the
        // empty-list check, is what refuses the save.
        pickAction(add, 1, 0);
        RecyclerView list = add.findViewById(R.id.addScene_recyclerView);
        harness.until("the action on the list", () -> list.getAdapter().getItemCount() == 1);

        add.findViewById(R.id.addScene_saveScene).performClick();
        // The name field is left empty, so confirming is refused with a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogAddScene_confirm).performClick();
        assertEquals("Enter a scene name", ShadowToast.getTextOfLatestToast());

        View only = row(list, 0);
        // The delete button only becomes reachable after the row is swiped open.
        swipeOpen(only);
        only.findViewById(R.id.addScene_item_delete).performClick();
        // Removing the only action hides the save button and shows the empty view. The wait that
        // follows confirms nothing was stored on the server.
        assertEquals(View.GONE, add.findViewById(R.id.addScene_saveScene).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.addScene_emptyView).getVisibility());
        harness.run(300);
        assertTrue(harness.rest.account(AppHarness.PHONE).customScenes.isEmpty());
    }

    @Test
    public void aCustomSceneIsReorderedByDragAndLosesASwipedAction() {
        // Three steps in the order heater, curtain, hall. The drag and the delete below must leave
        // curtain, heater.
        harness.rest.addScene(AppHarness.PHONE, "Evening", steps(
                step(HEATER, "Bedroom heater", "heater", "Turn on", "on", ""),
                step(CURTAIN, "Living room curtain", "cloth_curtain", "Open", "open", "100"),
                step(HALL, "Hall", "light_switch_channel", "Turn on", "open", "1")));
        MainActivity main = scenes(1);
        row(main.findViewById(R.id.sceneFragment_recyclerView), 0).findViewById(R.id.sceneItem_modify).performClick();
        ModifySceneActivity modify = harness.until(ModifySceneActivity.class);
        RecyclerView list = modify.findViewById(R.id.modifyScene_recyclerView);

        View first = row(list, 0);
        // The swipe also reveals the drag handle, so its on-screen position depends on the row's
        // scroll.
        swipeOpen(first);
        View handle = first.findViewById(R.id.addScene_item_test);
        // Converts the handle's centre into list coordinates by adding its parent's and its own
        // left edges and subtracting the row's scrollX, since the row content is shifted left by
        // the swipe.
        float x = ((View) handle.getParent()).getLeft() + handle.getLeft() + handle.getWidth() / 2f - first.getScrollX();
        float y = first.getTop() + first.getHeight() / 2f;
        // The down event is sent before the long click so that the gesture has a start point at
        // the handle.
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        handle.performLongClick();
        layout(list);
        // A 1 px move comes first, then a move of 1.5 row heights, which carries the heater past
        // the curtain below it.
        touch(list, MotionEvent.ACTION_MOVE, x, y + 1);
        touch(list, MotionEvent.ACTION_MOVE, x, y + first.getHeight() * 1.5f);
        touch(list, MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.5f);
        // Leaves time for the drop to finish before the rows are read again.
        harness.run(500);

        // After the drag the hall is still last, at position 2, and it is swiped off.
        View last = row(list, 2);
        swipeOpen(last);
        last.findViewById(R.id.addScene_item_delete).performClick();
        harness.until("two actions left", () -> list.getAdapter().getItemCount() == 2);

        modify.findViewById(R.id.modifyScene_saveScene).performClick();
        toast("Scene saved");
        assertTrue(modify.isFinishing());
        // The server keeps only the curtain and then the heater, in the dragged order.
        JsonArray content = harness.rest.account(AppHarness.PHONE).customScenes.get(0).getAsJsonArray("scene_content");
        assertEquals(2, content.size());
        assertEquals(CURTAIN, content.get(0).getAsJsonObject().get("exe_device_id").getAsString());
        assertEquals(HEATER, content.get(1).getAsJsonObject().get("exe_device_id").getAsString());
        // The Scenes tab's own adapter data also shows the new order, so the tab reloads after the
        // save.
        MySceneBean shown = (MySceneBean) ((BaseQuickAdapter<?, ?>) ((RecyclerView) main.findViewById(R.id.sceneFragment_recyclerView)).getAdapter()).getData().get(0);
        assertEquals(CURTAIN, shown.getScene_content().get(0).getExe_device_id());
    }

    @Test
    public void aRecommendedSceneIsConfiguredInEditModeAndThenRuns() {
        MainActivity main = scenes(0);
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("SceneFragment");
        // The toolbar text toggles edit mode. In edit mode, tapping a recommended scene opens its
        // configure screen directly, without the dialog.
        fragment.getView().findViewById(R.id.mainToolbar_chiildText).performClick();
        main.findViewById(R.id.sceneFragment_recScene2).performClick();
        ModifyRecSceneActivity configure = harness.until(ModifyRecSceneActivity.class);
        // Device 1 with action 0 gives the curtain's "open" as the only step of the second
        // recommended scene.
        pickAction(configure, 1, 0);
        harness.until("the action on the list", () -> ((RecyclerView) configure.findViewById(R.id.modifyRecScene_recyclerView)).getAdapter().getItemCount() == 1);
        configure.findViewById(R.id.modifyRecScene_saveScene).performClick();
        toast("Scene saved");
        // Recommended scenes live in sysScenes, and index 1 is the one configured through
        // recScene2.
        JsonObject away = harness.rest.account(AppHarness.PHONE).sysScenes.get(1);
        assertEquals("open", away.getAsJsonArray("scene_content").get(0).getAsJsonObject().get("exe_action").getAsString());

        fragment.getView().findViewById(R.id.mainToolbar_chiildText).performClick();
        // Clears the recorded toasts, so that only a toast shown after the next click can satisfy
        // the wait.
        ShadowToast.reset();
        // With edit mode toggled off, the same tap now runs the scene, and the curtain's status on
        // the server rises above 0.
        main.findViewById(R.id.sceneFragment_recScene2).performClick();
        toast("Scene started");
        harness.until("the curtain opening", () -> harness.rest.curtainStatus(CURTAIN) > 0);
    }

    @Test
    public void aSceneIsDeleted() {
        harness.rest.addScene(AppHarness.PHONE, "Evening", steps(step(HEATER, "Bedroom heater", "heater", "Turn on", "on", "")));
        harness.rest.addScene(AppHarness.PHONE, "Morning", steps(step(HEATER, "Bedroom heater", "heater", "Turn off", "off", "")));
        MainActivity main = scenes(2);
        RecyclerView list = main.findViewById(R.id.sceneFragment_recyclerView);
        // Deleting from the list removes the scene on the server as well, leaving one scene there.
        row(list, 0).findViewById(R.id.sceneItem_delete).performClick();
        toast("Scene deleted");
        assertEquals(1, harness.rest.account(AppHarness.PHONE).customScenes.size());

        // The other one is deleted elsewhere; a pull reloads the empty list.
        harness.rest.account(AppHarness.PHONE).customScenes.clear();
        HomeJobsTest.pullDown(main.findViewById(R.id.sceneFragment_smartRefresh));
        harness.until("the empty view", () -> main.findViewById(R.id.sceneFragment_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(AppHarness.visibleText(main).contains("Evening"));
        assertFalse(AppHarness.visibleText(main).contains("Morning"));
    }

    /** Signs in and opens the Scenes tab once its custom scenes have loaded. */
    private MainActivity scenes(int custom) {
        // Tab index 1 is the Scenes tab.
        MainActivity main = AppStartTest.signIn(harness, AppHarness.PASSWORD);
        ((TabLayout) main.findViewById(R.id.main_tabLayout)).getTabAt(1).select();
        harness.until(custom + " custom scenes", () -> {
            // The list is null until the fragment's view exists, so it is checked before use.
            RecyclerView list = main.findViewById(R.id.sceneFragment_recyclerView);
            // Zero custom scenes is recognised by the empty view being visible rather than by an
            // item count of zero.
            return list != null && (custom == 0
                    ? main.findViewById(R.id.sceneFragment_empty).getVisibility() == View.VISIBLE
                    : list.getAdapter().getItemCount() == custom);
        });
        return main;
    }

    /** "+" → add action → the device at {@code device} → its action at {@code action}. */
    private void pickAction(android.app.Activity screen, int device, int action) {
        // The toolbar's right icon opens a popup, and its add-action entry starts the device
        // picker.
        screen.findViewById(R.id.mainToolbar_rightIcon).performClick();
        shadowOf(harness.app).getLatestPopupWindow().getContentView().findViewById(R.id.popScene_addAction).performClick();
        DevicesActivity devices = harness.until(DevicesActivity.class);
        RecyclerView deviceList = devices.findViewById(R.id.Devices_recyclerview);
        // The picker lists 5 devices: the heater, the curtain and three switch channels.
        harness.until("the devices", () -> deviceList.getAdapter().getItemCount() == 5);
        row(deviceList, device).performClick();
        SelecteActionActivity select = harness.until(SelecteActionActivity.class);
        RecyclerView actions = select.findViewById(R.id.selectAction_recyclerview);
        harness.until("the actions", () -> actions.getAdapter().getItemCount() > 0);
        row(actions, action).performClick();
        // Both pickers finishing means the chosen action has been handed back to the calling
        // screen.
        harness.until("the pickers closed", () -> select.isFinishing() && devices.isFinishing());
    }

    /**
     * Builds one "exe" step with the fields the server stores in scene_content. The assertions
     * later read exe_device_id and exe_action back from those fields.
     */
    private static JsonObject step(String id, String device, String type, String name, String action, String data) {
        JsonObject step = new JsonObject();
        step.addProperty("op_type", "exe");
        step.addProperty("exe_device_id", id);
        step.addProperty("exe_device_name", device);
        step.addProperty("device_type", type);
        step.addProperty("exe_name", name);
        step.addProperty("exe_action", action);
        step.addProperty("exe_data", data);
        return step;
    }

    private static JsonArray steps(JsonObject... steps) {
        JsonArray array = new JsonArray();
        for (JsonObject step : steps) {
            array.add(step);
        }
        return array;
    }

    private void toast(String text) {
        harness.until("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Measures and lays out exactly 720 × 1280, a phone-sized frame, so that child views get real
     * sizes and positions.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    private static View row(RecyclerView list, int position) {
        // The list is laid out again on every call, so rows added, moved or removed since the last
        // layout still have holders.
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap {@code steps} items below (or above) the middle of a picker wheel. */
    private static void tapWheel(View wheel, int steps) {
        // Treats the wheel as five equal rows around its middle. For a height of 500 and steps −2,
        // y = 250 − 200 = 50, which is the top item; for steps 1, y = 350.
        float y = wheel.getHeight() / 2f + steps * wheel.getHeight() / 5f;
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, y);
        touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, y);
    }

    /** Swipes a row left so that its menu (test, delete) shows. */
    private static void swipeOpen(View row) {
        float y = row.getHeight() / 2f;
        // Moves from x 600 to x 100 in two steps, then lifts. The assertion checks that the row
        // ended scrolled left, with its menu showing.
        touch(row, MotionEvent.ACTION_DOWN, 600, y);
        touch(row, MotionEvent.ACTION_MOVE, 400, y);
        touch(row, MotionEvent.ACTION_MOVE, 100, y);
        touch(row, MotionEvent.ACTION_UP, 100, y);
        assertTrue(row.getScrollX() > 0);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the meta state is 0. The event is recycled
        // after dispatch because obtain() draws it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
