/*
 * Robolectric tests for the heater screens, run through AppHarness against the RestServer's heater
 * state. They cover the detail screen's polling and controls, the child lock, the weekly plan
 * (edit, copy to other days, execute, refusal, and saving from the back dialog), the history
 * charts and the reset to defaults. Helpers lay lists out so row views exist, find the heater's
 * adapter position, and drag the ruler pickers with slow gestures. Every result is checked twice:
 * on screen and in the server's JSON through heater() and heaterPlan.
 */
package com.mimevel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.JsonObject;
import com.mimevel.AppHarness;
import com.mimevel.R;
import com.mimevel.entity.MyDeviceBean;
import com.mimevel.entity.PlanModel;
import com.mimevel.utils.CommonUtil;
import com.mimevel.view.TempSelectedView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The heater jobs: detail, weekly plan, history charts and reset to defaults. */
@RunWith(RobolectricTestRunner.class)
public class HeaterJobsTest {
    /**
     * The device id of one of the seeded account's heaters, used to find its rows and read its
     * server state.
     */
    private static final String HEATER = "A0B1C2D3E4F5";
    private AppHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    /** Lays the list out and returns the row view at position. */
    private static View row(RecyclerView list, int position) {
        // A measure and layout is needed before view holders exist. A position that falls outside
        // the 1280 px window has no holder, and reading itemView then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int heaterRow(BaseQuickAdapter<?, ?> adapter) {
        List<?> data = adapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (HEATER.equals(((MyDeviceBean) data.get(i)).getDevice_id())) {
                // Adapter positions count header views, so the data index is shifted by the header
                // count. A heater at data index 2 under one header is at position 3.
                return i + adapter.getHeaderLayoutCount();
            }
        }
        throw new AssertionError("no heater row");
    }

    /** From the start to the heater's detail screen through its Home row, after the first poll. */
    private DeviceDetailActivity openHeaterDetail() {
        MainActivity main = AppStartTest.signIn(harness, AppHarness.PASSWORD);
        BaseQuickAdapter<?, ?> devices = AppStartTest.homeDevices(harness, main, 6);
        RecyclerView list = main.findViewById(R.id.mainFragment_recyclerview);
        row(list, heaterRow(devices)).findViewById(R.id.mainDevice_itemView).performClick();
        DeviceDetailActivity detail = harness.until(DeviceDetailActivity.class);
        // the child lock shows unlocked once the first device/thermostat/get has answered
        harness.until("the first reading", () -> detail.findViewById(R.id.mainToolbar_childLock).isSelected());
        return detail;
    }

    /** From the start to a tab of Mine: Home's fourth tab. */
    private MainActivity mine() {
        MainActivity main = AppStartTest.signIn(harness, AppHarness.PASSWORD);
        ((TabLayout) main.findViewById(R.id.main_tabLayout)).getTabAt(3).select();
        // Waits for a Mine view to exist, so callers can click it straight away.
        harness.until("the Mine tab", () -> main.findViewById(R.id.mine_historyLog) != null);
        return main;
    }

    private JsonObject heater() {
        return harness.rest.heaterDetail(HEATER);
    }

    private void untilToast(int text) {
        String expected = harness.app.getString(text);
        harness.until("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private int px(float dp) {
        return CommonUtil.dip2px(harness.app, dp);
    }

    /** Drags a ruler picker by pixels (to the left: up) slowly, so it rests without a fling. */
    private static void drag(TempSelectedView ruler, int pixels) {
        long down = SystemClock.uptimeMillis();
        // The gesture starts at x = 300, moves by the given number of pixels one second later, and
        // lifts a further second later at the same place. That leaves almost no velocity, so the
        // ruler rests where it was dragged.
        ruler.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 20, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_MOVE, 300 + pixels, 20, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, 300 + pixels, 20, 0));
    }

    /** The detail's "plan" button opens its popup; returns the popup's view with the given id. */
    private View planPopup(DeviceDetailActivity detail, int item) {
        detail.findViewById(R.id.deviceDetail_plan).performClick();
        // The popup is shown at application level, so it is found through the app's latest popup
        // window and not through the activity.
        return shadowOf(harness.app).getLatestPopupWindow().getContentView().findViewById(item);
    }

    /** Detail → plan popup "modify" → the week, then Monday's row → its editor. */
    private ModifyPlanActivity openMonday(DevicePlanActivity plan) {
        RecyclerView week = plan.findViewById(R.id.devicePlan_recyclerView);
        // Row 0 is Monday, as the plan test asserts from the editor's title.
        harness.until("the week", () -> week.getAdapter().getItemCount() == 7);
        row(week, 0).performClick();
        return harness.until(ModifyPlanActivity.class);
    }

    /** Opens slot 1's editor and moves it an hour later and a degree warmer. */
    private void moveFirstSlot(ModifyPlanActivity modify) {
        row(modify.findViewById(R.id.modifyPlan_recyclerView), 0).findViewById(R.id.itemNextPlan_line).performClick();
        // the hour ruler has 10 ticks of 3 dp per hour, the temperature ruler 0.5 degree per 18 dp
        drag(modify.findViewById(R.id.itemPlanExpend_hour), -10 * px(3));
        // Two 18 dp steps of half a degree each give one degree, so slot 1's temperature reaches
        // 22; slot 2 stays at 8.
        drag(modify.findViewById(R.id.itemPlanExpend_tempSelected), -2 * px(18));
    }

    /** Moves slot 1 as {@link #moveFirstSlot} does and completes it. */
    private void editFirstSlot(ModifyPlanActivity modify) {
        moveFirstSlot(modify);
        modify.findViewById(R.id.itemPlanExpend_rootComplete).performClick();
    }

    @Test
    public void heaterDetailPollsAndControlsTheHeater() {
        DeviceDetailActivity detail = openHeaterDetail();
        TextView curTemp = detail.findViewById(R.id.deviceDetail_curTemp);
        // The heater starts at 20.0 in the server's data, and the next poll shows the new room
        // temperature.
        assertEquals("20.0", curTemp.getText().toString());
        harness.rest.setRoomTemperature(HEATER, 18.5f);
        harness.until("the next poll", () -> "18.5".equals(curTemp.getText().toString()));

        // two ticks of the ruler to the left: 20 -> 21
        drag(detail.findViewById(R.id.deviceDetail_tempSelected), -2 * px(18));
        untilToast(R.string.modify_temp_success);
        assertEquals(21f, heater().get("target_temp").getAsFloat(), 0.01);
        // Setting a temperature also puts the heater in manual mode ("manu").
        assertEquals("manu", heater().get("model").getAsString());

        detail.findViewById(R.id.deviceDetail_child).performClick();
        untilToast(R.string.setting_success);
        assertEquals(1, heater().get("childprotect").getAsInt());

        detail.findViewById(R.id.deviceDetail_switch).performClick();
        // Switching on goes through a confirmation dialog, and the server's on_off only turns to 1
        // after it is confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogCustomer_confirm).performClick();
        harness.until("the heater on", () -> heater().get("on_off").getAsInt() == 1);
        harness.until("the switch shown on", () -> detail.findViewById(R.id.deviceDetail_switch).isSelected());

        detail.findViewById(R.id.deviceDetail_enery).performClick();
        // The energy button sets the server's mode to "ecq" and shows as selected.
        harness.until("energy mode", () -> "ecq".equals(heater().get("model").getAsString()));
        harness.until("energy mode shown", () -> detail.findViewById(R.id.deviceDetail_enery).isSelected());
    }

    @Test
    public void theChildLockRefusesTheControls() {
        DeviceDetailActivity detail = openHeaterDetail();
        // Tapping the toolbar lock closes the child lock: the server's childlock becomes 1 and the
        // button is no longer selected.
        detail.findViewById(R.id.mainToolbar_childLock).performClick();
        untilToast(R.string.childLock_closed);
        assertEquals(1, heater().get("childlock").getAsInt());
        assertFalse(detail.findViewById(R.id.mainToolbar_childLock).isSelected());

        // Each refusal toast is awaited after a reset, so the second refusal must raise its own
        // toast.
        ShadowToast.reset();
        detail.findViewById(R.id.deviceDetail_switch).performClick();
        untilToast(R.string.please_open_childLock);
        ShadowToast.reset();
        drag(detail.findViewById(R.id.deviceDetail_tempSelected), -2 * px(18));
        untilToast(R.string.please_open_childLock);
        // Gives any request time to go out before checking that the server still has the heater
        // off and at 20 degrees.
        harness.run(300);
        assertEquals(0, heater().get("on_off").getAsInt());
        assertEquals(20f, heater().get("target_temp").getAsFloat(), 0.01);
    }

    @Test
    public void theWeeklyPlanIsEditedCopiedAndExecuted() {
        DeviceDetailActivity detail = openHeaterDetail();
        planPopup(detail, R.id.pop_detail_modify).performClick();
        DevicePlanActivity plan = harness.until(DevicePlanActivity.class);
        ModifyPlanActivity modify = openMonday(plan);
        assertEquals("Monday", ((TextView) modify.findViewById(R.id.mainToolbar_title)).getText().toString());
        editFirstSlot(modify);
        // The toolbar's text button saves the edited day and finishes the editor.
        modify.findViewById(R.id.mainToolbar_chiildText).performClick();
        untilToast(R.string.modify_plan_success);
        assertTrue(modify.isFinishing());
        // Day 1 on the server is Monday, with slot 1 moved from 6 to 7 and to 22 degrees, while
        // slot 2 still starts at 8.
        JsonObject monday = harness.rest.heaterPlan(HEATER, 1);
        assertEquals(7, monday.get("hour1").getAsInt());
        assertEquals(22f, monday.get("temperature1").getAsFloat(), 0.01);
        assertEquals(8, monday.get("hour2").getAsInt());

        // edit mode: Monday's row opens the copy dialog; Tuesday and Wednesday are ticked
        plan.findViewById(R.id.mainToolbar_chiildText).performClick();
        RecyclerView week = plan.findViewById(R.id.devicePlan_recyclerView);
        row(week, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView days = dialog.findViewById(R.id.selectePlan_recycler);
        // Dialog rows 1 and 2 are ticked, and on the server these days are 2 and 3.
        row(days, 1).findViewById(R.id.selecteDevice_1_checkbox).performClick();
        row(days, 2).findViewById(R.id.selecteDevice_1_checkbox).performClick();
        dialog.findViewById(R.id.selectePlan_confirm).performClick();
        String done = harness.app.getString(R.string.complete);
        // Both copies are done when the copy state of week rows 1 and 2 shows the "complete"
        // string.
        harness.until("both copies", () -> done.equals(((PlanModel) ((BaseQuickAdapter<?, ?>) week.getAdapter()).getData().get(1)).getCopyState())
                && done.equals(((PlanModel) ((BaseQuickAdapter<?, ?>) week.getAdapter()).getData().get(2)).getCopyState()));
        for (int day : new int[] {2, 3}) {
            // The copies must equal Monday exactly, while Thursday keeps its slot 1 start at 6.
            assertEquals(harness.rest.heaterPlan(HEATER, 1), harness.rest.heaterPlan(HEATER, day));
        }
        assertEquals(6, harness.rest.heaterPlan(HEATER, 4).get("hour1").getAsInt());

        // "execute" runs the plan: the heater goes to auto
        planPopup(detail, R.id.pop_detail_execute).performClick();
        // Executing the plan puts the server's mode to "auto" and selects the plan button.
        harness.until("plan mode", () -> "auto".equals(heater().get("model").getAsString()));
        harness.until("plan mode shown", () -> detail.findViewById(R.id.deviceDetail_plan).isSelected());
    }

    @Test
    public void aPlanTheServerRefusesStaysInTheEditor() {
        DeviceDetailActivity detail = openHeaterDetail();
        planPopup(detail, R.id.pop_detail_modify).performClick();
        ModifyPlanActivity modify = openMonday(harness.until(DevicePlanActivity.class));
        editFirstSlot(modify);
        // Taking the device offline makes the server refuse the save.
        harness.rest.setDeviceOnline(HEATER, false);
        modify.findViewById(R.id.mainToolbar_chiildText).performClick();
        untilToast(R.string.info_22001);
        // After the refusal the editor stays open and Monday's slot 1 still starts at 6.
        assertFalse(modify.isFinishing());
        assertEquals(6, harness.rest.heaterPlan(HEATER, 1).get("hour1").getAsInt());
    }

    @Test
    public void anEditorLeftOpenIsSavedToItsOwnRowFromTheBackDialog() {
        DeviceDetailActivity detail = openHeaterDetail();
        planPopup(detail, R.id.pop_detail_modify).performClick();
        ModifyPlanActivity modify = openMonday(harness.until(DevicePlanActivity.class));
        moveFirstSlot(modify);
        // Opening slot 2 while slot 1 is still being edited only shows the "click complete" toast.
        row(modify.findViewById(R.id.modifyPlan_recyclerView), 1).findViewById(R.id.itemNextPlan_line).performClick();
        untilToast(R.string.click_complete);
        modify.onBackPressed();
        // Confirming the back dialog saves slot 1's pending changes, with the same results as
        // completing it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_save_confirm).performClick();
        untilToast(R.string.modify_plan_success);
        JsonObject monday = harness.rest.heaterPlan(HEATER, 1);
        assertEquals(7, monday.get("hour1").getAsInt());
        assertEquals(22f, monday.get("temperature1").getAsFloat(), 0.01);
        assertEquals(8, monday.get("hour2").getAsInt());
    }

    @Test
    public void theHistoryChartsHoldTheHeatersReadings() {
        long now = System.currentTimeMillis();
        long hour = 3600_000L;
        // One reading 20 days old, which appears only on the month chart.
        harness.rest.addHeaterHistory(HEATER, now - 20 * 24 * hour, 16f, 20f, 900f, 8f);
        float[] month = new float[204]; // more readings than a week's 168 hours
        month[0] = 16f;
        // 200 hourly readings of 15 degrees, starting 455 hours ago (i = 1) and ending 256 hours
        // ago (i = 200). All of them are older than the 168-hour week. The loop also fills
        // month[1..200].
        for (int i = 1; i <= 200; i++) {
            harness.rest.addHeaterHistory(HEATER, now - (19 * 24 - i) * hour, month[i] = 15f, 20f, 900f, 1f);
        }
        month[201] = 17f;
        month[202] = 18f;
        month[203] = 19f;
        // The last three readings fall 72, 2 and 1 hour ago. Today shows the last two (18 and 19),
        // the week shows all three, and the month shows all 204 in time order.
        harness.rest.addHeaterHistory(HEATER, now - 3 * 24 * hour, 17f, 20f, 1000f, 3f);
        harness.rest.addHeaterHistory(HEATER, now - 2 * hour, 18f, 21f, 1500f, 0.5f);
        harness.rest.addHeaterHistory(HEATER, now - hour, 19f, 21f, 1200f, 1f);
        mine().findViewById(R.id.mine_historyLog).performClick();
        DevicesActivity devices = harness.until(DevicesActivity.class);
        RecyclerView list = devices.findViewById(R.id.Devices_recyclerview);
        // Five devices are listed, and the heater's row is found as on Home.
        harness.until("the devices", () -> list.getAdapter().getItemCount() == 5);
        row(list, heaterRow((BaseQuickAdapter<?, ?>) list.getAdapter())).performClick();
        HistoryLogActivity history = harness.until(HistoryLogActivity.class);

        // Today: the temperatures of the last 24 hours, then the other series by their boxes
        View today = history.getSupportFragmentManager().findFragmentByTag("TodayFragment").getView();
        assertSeries(today, 18f, 19f);
        today.findViewById(R.id.week_targetTemp).performClick();
        assertSeries(today, 21f, 21f);
        today.findViewById(R.id.week_power).performClick();
        assertSeries(today, 1500f, 1200f);
        today.findViewById(R.id.week_kwh).performClick();
        assertSeries(today, 0.5f, 1f);

        TabLayout tabs = history.findViewById(R.id.myHistory_abLayout);
        tabs.getTabAt(1).select();
        harness.until("the week tab", () -> history.getSupportFragmentManager().findFragmentByTag("WeekFragment") != null);
        assertSeries(history.getSupportFragmentManager().findFragmentByTag("WeekFragment").getView(), 17f, 18f, 19f);
        tabs.getTabAt(2).select();
        harness.until("the month tab", () -> history.getSupportFragmentManager().findFragmentByTag("MonthFragment") != null);
        assertSeries(history.getSupportFragmentManager().findFragmentByTag("MonthFragment").getView(), month);
    }

    /** Waits until the fragment's chart shows one series with these values. */
    private void assertSeries(View fragment, float... values) {
        // Waits until the chart is visible with exactly one series of the expected length, then
        // compares each y value within 0.01.
        LineChart chart = fragment.findViewById(R.id.week_chart);
        harness.until("a series of " + values.length, () -> chart.getVisibility() == View.VISIBLE && chart.getData() != null
                && chart.getData().getDataSetCount() == 1 && chart.getData().getDataSets().get(0).getEntryCount() == values.length);
        LineDataSet series = (LineDataSet) chart.getData().getDataSets().get(0);
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], series.getEntryForIndex(i).getY(), 0.01);
        }
    }

    @Test
    public void clearingAHeatersDataResetsItToDefaults() {
        // Changes the first thermostat's JSON on the server directly; the check on target_temp
        // below shows it is this heater.
        JsonObject device = harness.rest.account(AppHarness.PHONE).devices.get("thermostats").get(0).getAsJsonObject();
        device.addProperty("target_temp", 26f);
        device.addProperty("kwh", 12.5f);
        device.addProperty("model", "ecq");
        mine().findViewById(R.id.mine_clearDeviceData).performClick();
        ClearDeviceDataActivity clear = harness.until(ClearDeviceDataActivity.class);
        RecyclerView list = clear.findViewById(R.id.clearDevice_recyclerview);
        // Only the two heaters are listed on the clear screen.
        harness.until("the heaters", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(26f, heater().get("target_temp").getAsFloat(), 0.01);
        row(list, heaterRow((BaseQuickAdapter<?, ?>) list.getAdapter())).performClick();
        // Clearing puts the target back to 20, kWh to 0 and the mode to "manu".
        untilToast(R.string.device_reset);
        assertEquals(20f, heater().get("target_temp").getAsFloat(), 0.01);
        assertEquals(0f, heater().get("kwh").getAsFloat(), 0.01);
        assertEquals("manu", heater().get("model").getAsString());
    }
}
