/*
 * Robolectric tests that drive the Mine tab's device list, operate log, feedback and about screens
 * against the simulated REST server inside AppHarness, checking both what the screens show and
 * what the server ends up holding. Each test builds a fresh harness in setUp and stops it in
 * tearDown, then signs in, selects tab index 3 and clicks one row through openFromMine. After that
 * the tests wait with harness.until for activities, row counts or toasts. rows() must run before
 * row(), because only its layout pass creates the view holders that row() reads. ownsDevice reads
 * the server's own account lists so that deletions are checked where they land, not only on
 * screen.
 */
package com.mimevel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mimevel.AppHarness;
import com.mimevel.R;
import com.mimevel.requestApi.RequestApi;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The Mine tab's remaining screens: my devices (#29), operate log (#42), feedback (#44), about (#45). */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
    /**
     * Device ids that the tests look up in the server account's "thermostats" and "curtains"
     * lists.
     */
    private static final String HEATER = "A0B1C2D3E4F5";
    private static final String CURTAIN = "C0FFEE000001";
    /**
     * One day in milliseconds (24 × 3600 × 1000 = 86,400,000). The long literal makes the last
     * multiplication a long, so timestamps built from it cannot overflow an int.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Replaced in every setUp, so no server state carries over from one test to the next.
     */
    private AppHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
    }

    /** Leaves the account its Wi-Fi devices: a switch-channel row clears a whole gateway (GatewayJobsTest). */
    private void withoutSwitches() {
        // This edits the server's live account list in place, so the app's next device load sees
        // only the heater and the curtain. That is why the device tests expect exactly 2 rows.
        JsonArray switches = harness.rest.account(AppHarness.PHONE).devices.get("switch_channel");
        // Removes from the front until the list is empty. An account with no switch channels
        // passes straight through.
        while (switches.size() > 0) {
            switches.remove(0);
        }
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    /** Signs in, opens the Mine tab and clicks one of its rows. */
    private void openFromMine(int row) {
        MainActivity main = AppStartTest.signIn(harness, AppHarness.PASSWORD);
        ((TabLayout) main.findViewById(R.id.main_tabLayout)).getTabAt(3).select();
        // The Mine tab's views appear asynchronously after the tab is selected, so clicking before
        // the row is shown would hit a null view.
        harness.until("the Mine tab", () -> main.findViewById(row) != null && main.findViewById(row).isShown());
        main.findViewById(row).performClick();
    }

    /** The list's rows once it holds {@code count}, laid out tall enough that all their views exist. */
    private RecyclerView rows(Activity screen, int id, int count) {
        RecyclerView list = screen.findViewById(id);
        // The adapter can still be null before the first load, so it is checked first. Waiting for
        // an exact size also covers lists that shrink after a delete.
        harness.until(count + " rows", () -> list.getAdapter() != null
                && ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == count);
        // A 720 × 20000 exact measure and layout makes the list tall enough to bind every row.
        // With the 26 log rows, for example, all 26 holders exist, and
        // findViewHolderForAdapterPosition does not come back null for the lower positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        return list;
    }

    /**
     * Child id 0 returns the row's root view, and any other id is looked up inside the row. The
     * position must already be laid out by rows(), or the holder lookup fails.
     */
    private static View row(RecyclerView list, int position, int child) {
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        return child == 0 ? item : item.findViewById(child);
    }

    /**
     * Scans the server account's named device list for an entry whose device_id matches, and
     * returns false when the list has no match.
     */
    private boolean ownsDevice(String list, String id) {
        for (com.google.gson.JsonElement e : harness.rest.account(AppHarness.PHONE).devices.get(list)) {
            if (id.equals(e.getAsJsonObject().get("device_id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void myDevicesListsOpensDetailByTypeAndDeletesACurtain() {
        // Without the switch channels the list holds the heater at position 0 and the curtain at
        // position 1.
        withoutSwitches();
        openFromMine(R.id.mine_myDevice);
        MyDeviceActivity screen = harness.until(MyDeviceActivity.class);
        RecyclerView list = rows(screen, R.id.myDevice_recyclerview, 2);
        assertEquals("Bedroom heater", ((TextView) row(list, 0, R.id.shareNext_title)).getText().toString());

        // The detail screen is chosen by device type: the thermostat opens DeviceDetailActivity
        // and the curtain opens CurtainDetailActivity. Each one is finished so that the device
        // list is back on top for the next click.
        row(list, 0, R.id.shareNext_item).performClick();
        harness.until(DeviceDetailActivity.class).finish();
        row(list, 1, R.id.shareNext_item).performClick();
        harness.until(CurtainDetailActivity.class).finish();

        // Deleting the curtain must remove it on the server, show a toast and shrink the list to
        // one row. The heater stays owned and the empty view stays hidden.
        row(list, 1, R.id.shareNext_delete).performClick();
        harness.until("the curtain deleted", () -> !ownsDevice("curtains", CURTAIN));
        harness.until("the deleted toast", () -> "Device deleted".equals(ShadowToast.getTextOfLatestToast()));
        rows(screen, R.id.myDevice_recyclerview, 1);
        assertTrue(ownsDevice("thermostats", HEATER));
        assertFalse(screen.findViewById(R.id.baseActivity_emptyView).isShown());
    }

    @Test
    public void deletingTheLastDeviceShowsTheEmptyView() {
        withoutSwitches();
        openFromMine(R.id.mine_myDevice);
        MyDeviceActivity screen = harness.until(MyDeviceActivity.class);
        // Each delete calls rows() with the count expected at that point, so the second click
        // lands on a freshly bound row after the reload.
        row(rows(screen, R.id.myDevice_recyclerview, 2), 1, R.id.shareNext_delete).performClick();
        row(rows(screen, R.id.myDevice_recyclerview, 1), 0, R.id.shareNext_delete).performClick();
        harness.until("the empty view", () -> screen.findViewById(R.id.baseActivity_emptyView).isShown());
        assertFalse(ownsDevice("thermostats", HEATER));
        // Deleting the last device gives a different toast from a single delete.
        assertEquals("All devices have been deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void operateLogPagesByEighteenWithTodayAndYesterdayLabels() {
        // Twelve logs are placed one day plus i seconds before now and fourteen are placed i
        // seconds before now. Each loop counts down, so "today 1" and "yesterday 1" are the newest
        // of their days.
        long now = System.currentTimeMillis();
        for (int i = 12; i > 0; i--) {
            harness.rest.addOperateLog(AppHarness.PHONE, HEATER, now - DAY - i * 1000L, "yesterday " + i);
        }
        for (int i = 14; i > 0; i--) {
            harness.rest.addOperateLog(AppHarness.PHONE, HEATER, now - i * 1000L, "today " + i);
        }
        openFromMine(R.id.mine_operateLog);
        // The operate log is reached through a device picker, and the heater at row 0 is the
        // device whose log is read.
        DevicesActivity devices = harness.until(DevicesActivity.class);
        // the heater, the curtain, then the three switch channels
        row(rows(devices, R.id.Devices_recyclerview, 5), 0, 0).performClick();
        OperateLogActivity log = harness.until(OperateLogActivity.class);
        // The first page holds 18 of the 26 entries, newest first. Positions 0–13 are "today
        // 14"…"today 1" in reverse, that is "today 1" down to "today 14", and positions 14–17 are
        // "yesterday 1"…"yesterday 4".
        RecyclerView list = rows(log, R.id.operateLog_recyclerView, 18);
        assertEquals("today 1", ((TextView) row(list, 0, R.id.operateLog_item_info)).getText().toString());
        // Only the first row of a day shows the day label, so row 1 (still today) hides its label
        // while row 14, the first of yesterday, shows one.
        assertEquals("\u4eca\u5929", ((TextView) row(list, 0, R.id.operateLog_item_time)).getText().toString());
        assertFalse(row(list, 1, R.id.operateLog_item_time).isShown());
        assertEquals("yesterday 1", ((TextView) row(list, 14, R.id.operateLog_item_info)).getText().toString());
        assertEquals("\u6628\u5929", ((TextView) row(list, 14, R.id.operateLog_item_time)).getText().toString());

        SmartRefreshLayout refresh = log.findViewById(R.id.operateLog_refreshLayout);
        // autoLoadmore returns true because a load-more starts; it brings in the remaining 8
        // entries, for 26 in all.
        assertTrue(refresh.autoLoadmore());
        list = rows(log, R.id.operateLog_recyclerView, 26);
        assertEquals("yesterday 12", ((TextView) row(list, 25, R.id.operateLog_item_info)).getText().toString());
        // Position 18 continues yesterday's group from the first page, so its label stays hidden
        // across the page boundary.
        assertFalse(row(list, 18, R.id.operateLog_item_time).isShown());
        harness.until("load-more ended", () -> !refresh.isLoading());
        // Once every entry is loaded, autoLoadmore returns false because no further load can
        // start.
        assertFalse("all 26 are loaded", refresh.autoLoadmore());
    }

    @Test
    public void feedbackIsSentAndEmptyTextIsRefused() {
        openFromMine(R.id.mine_feedback);
        FeedbackActivity screen = harness.until(FeedbackActivity.class);
        ((EditText) screen.findViewById(R.id.feedback_phone)).setText("13900000000");
        ((EditText) screen.findViewById(R.id.feedback_content)).setText("   ");
        // Content of only spaces counts as empty, so the commit is refused with a toast.
        screen.findViewById(R.id.feedback_commit).performClick();
        assertEquals("Enter your feedback", ShadowToast.getTextOfLatestToast());
        // Gives any request that might have gone out time to reach the server before checking that
        // no feedback was stored.
        harness.run(300);
        assertTrue(harness.rest.feedback().isEmpty());

        ((EditText) screen.findViewById(R.id.feedback_content)).setText("The curtain is slow");
        screen.findViewById(R.id.feedback_commit).performClick();
        // A valid commit closes the screen. The server then holds exactly one entry carrying the
        // signed-in account, the typed phone and the text.
        harness.until("the screen to close", screen::isFinishing);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        List<JsonObject> sent = harness.rest.feedback();
        assertEquals(1, sent.size());
        assertEquals(AppHarness.PHONE, sent.get(0).get("user_id").getAsString());
        assertEquals("13900000000", sent.get(0).get("feedback_phone").getAsString());
        assertEquals("The curtain is slow", sent.get(0).get("content").getAsString());
    }

    @Test
    public void aboutScreensLoadTheirPages() {
        // Each about row opens its own activity, whose WebView loads a page under the app's base
        // URL.
        openFromMine(R.id.mine_aboutUs);
        AboutUsActivity about = harness.until(AboutUsActivity.class);
        // the pages' own host, not the REST server's
        String base = RequestApi.Companion.getBaseUrl();

        about.findViewById(R.id.aboutUs_we).performClick();
        assertEquals(base + "about/about.html", page(harness.until(AboutDetailActivity.class), R.id.aboutDetail_webView));
        about.findViewById(R.id.aboutUs_product).performClick();
        assertEquals(base + "about/product.html", page(harness.until(ProductInfoActivity.class), R.id.prodctInfo_webView));
        about.findViewById(R.id.aboutUs_useInfo).performClick();
        assertEquals(base + "about/instruction.html", page(harness.until(InstructionsActivity.class), R.id.instructions_webView));
        about.findViewById(R.id.aboutUs_copyrights).performClick();
        assertEquals(base + "about/info.html", page(harness.until(CopyrightActivity.class), R.id.copyrights_webView));
    }

    /**
     * Reads the URL last handed to the WebView through its Robolectric shadow, not a page that was
     * actually fetched.
     */
    private static String page(Activity screen, int webView) {
        return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
    }
}
