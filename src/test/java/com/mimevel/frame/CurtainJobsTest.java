/*
 * Tests the curtain and roller-blind detail screens opened from a Home row. Each test signs in,
 * finds and lays out the device's row, and clicks it. It then drives the open, stop and close
 * buttons and the seek bar, and checks the toasts, the drawn views and the status that the
 * harness's REST server holds for the device.
 */
package com.mimevel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.mimevel.AppHarness;
import com.mimevel.R;
import com.mimevel.entity.MyDeviceBean;
import com.mimevel.view.CurtainLeft;
import com.mimevel.view.CurtainVerticl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The curtain and roller-blind detail screens, reached from Home, against the REST stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CurtainJobsTest {
    private static final String CURTAIN = "C0FFEE000001";
    private static final String BLIND = "B11ED0000001";

    private AppHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        // Animations advance with the harness's clock instead of finishing within one frame pass.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    /** Signs in and returns the Home row of the device, laid out. */
    private View homeRow(int count, String deviceId) {
        MainActivity main = AppStartTest.signIn(harness, AppHarness.PASSWORD);
        BaseQuickAdapter<?, ?> adapter = AppStartTest.homeDevices(harness, main, count);
        int position = 0;
        // Walks the adapter's data to the row with deviceId. If the id is absent, the walk runs
        // past the end and throws.
        while (!deviceId.equals(((MyDeviceBean) adapter.getData().get(position)).getDevice_id())) {
            position++;
        }
        RecyclerView list = main.findViewById(R.id.mainFragment_recyclerview);
        // The list is measured 720 wide and four screens tall, so the target row gets a view
        // holder without scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280 * 4, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280 * 4);
        // Adapter positions count header views, so the header count is added to the data index.
        return list.findViewHolderForAdapterPosition(position + adapter.getHeaderLayoutCount()).itemView;
    }

    private void toast(String text) {
        harness.until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Drags the seek bar's thumb to {@code fraction} of its track, as a finger would. */
    private static void drag(SeekBar bar, float fraction) {
        // x lies at fraction of the track between the paddings. With paddings of 10, a width of
        // 720 and a fraction of 0.6, x = 10 + 0.6 × 700 = 430.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // DOWN lands 40 px left of the target, and MOVE and UP land on it, so the bar sees a
            // drag rather than a tap.
            MotionEvent event = MotionEvent.obtain(now, now, action, action == MotionEvent.ACTION_DOWN ? x - 40 : x, y, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void curtainDetailOpensStopsSetsAPositionAndCloses() {
        homeRow(6, CURTAIN).findViewById(R.id.mainDevice_itemView).performClick();
        CurtainDetailActivity detail = harness.until(CurtainDetailActivity.class);
        CurtainLeft left = detail.findViewById(R.id.curtainDetail_left);
        SeekBar bar = detail.findViewById(R.id.curtainDetail_seekbar);

        detail.findViewById(R.id.curtainDetail_open).performClick();
        toast("Living room curtainOpening");
        assertEquals(100, harness.rest.curtainStatus(CURTAIN));
        harness.until("the curtains to start opening", () -> left.getProgress() > 0);

        // Stop: the view halts, then the poll 1.6 s later draws the status the stand-in holds (100).
        detail.findViewById(R.id.curtainDetail_stop).performClick();
        // The seek bar runs from 0 to 1000, ten steps per status point, so 1000 means fully open.
        harness.until("the polled status drawn", () -> bar.getProgress() == 1000);
        // This is the curtain's drawn progress when fully open, and it scales the expected
        // progress after the drag.
        float open = left.getProgress();

        drag(bar, 0.6f);
        toast("Living room curtainCurtain updated");
        int status = harness.rest.curtainStatus(CURTAIN);
        // A drag to 0.6 of the track must land strictly between 40 and 80.
        assertTrue("status " + status, status > 40 && status < 80);
        // The stand-in rounds the sent 0..100 float, the screen truncates it.
        assertEquals(status, bar.getProgress() / 10f, 1f);
        // The curtain view is drawn at the bar's fraction of its fully open progress, within 0.5.
        assertEquals(open * bar.getProgress() / 1000f, left.getProgress(), 0.5f);

        detail.findViewById(R.id.curtainDetail_close).performClick();
        toast("Living room curtainClosing");
        assertEquals(0, harness.rest.curtainStatus(CURTAIN));
    }

    @Test
    public void rollerBlindDetailOpensStopsSetsAPositionAndCloses() {
        JsonObject blind = new JsonObject();
        blind.addProperty("device_id", BLIND);
        blind.addProperty("device_type", "roller_blinds");
        blind.addProperty("tag", "Study blind");
        blind.addProperty("status", 20);
        // The blind starts at status 20, which homeRow then finds as the seventh Home row.
        blind.addProperty("trip_time", 20);
        harness.rest.addDevice(AppHarness.PHONE, "curtains", blind);
        homeRow(7, BLIND).findViewById(R.id.mainDevice_itemView).performClick();
        ShutterDetailActivity detail = harness.until(ShutterDetailActivity.class);
        CurtainVerticl shutter = detail.findViewById(R.id.shutterDetail_vertiacl);
        SeekBar bar = detail.findViewById(R.id.shutterDetail_seekbar);
        // Status 20 is drawn as 200 on the bar's 0 to 1000 scale.
        harness.until("the status drawn", () -> bar.getProgress() == 200);

        detail.findViewById(R.id.shutterDetail_open).performClick();
        toast("Study blindOpening");
        float before = shutter.getProgress();
        // After one second of running, the blind's view must have moved up from where it was.
        harness.run(1000);
        assertTrue(shutter.getProgress() > before);

        // Stop: the stand-in's blind halts part-way (it moves 5 per second); the poll 1.6 s later
        // draws that position.
        detail.findViewById(R.id.shutterDetail_stop).performClick();
        toast("Study blindStopped");
        assertFalse("the progress dialog hidden", ShadowDialog.getLatestDialog().isShowing());
        int stopped = harness.rest.curtainStatus(BLIND);
        assertTrue("stopped at " + stopped, stopped > 20 && stopped < 100);
        harness.until("the polled status drawn", () -> bar.getProgress() == stopped * 10);

        drag(bar, 0.7f);
        toast("Study blindCurtain updated");
        // The blind moves over time, so the test polls until the server's status is within one
        // point of the bar's position.
        harness.until("the blind at the set position",
                () -> Math.abs(harness.rest.curtainStatus(BLIND) - bar.getProgress() / 10f) <= 1);
        int set = harness.rest.curtainStatus(BLIND);
        assertTrue("set to " + set, set > 50 && set < 90);

        detail.findViewById(R.id.shutterDetail_close).performClick();
        toast("Study blindClosing");
        // Closing only needs the status to fall below the set position, because the blind moves
        // gradually.
        harness.until("the blind closing", () -> harness.rest.curtainStatus(BLIND) < set);
    }

    @Test
    public void anOfflineCurtainIsRefused() {
        // The curtain is marked offline before signing in, so Home's row is loaded with that flag.
        harness.rest.setDeviceOnline(CURTAIN, false);
        View row = homeRow(6, CURTAIN);
        // Home checks the row's is_online flag itself and sends nothing.
        row.findViewById(R.id.mainDevice_open).performClick();
        toast("Offline");
        // The detail screen sends its commands, and the stand-in refuses them with 22001.
        row.findViewById(R.id.mainDevice_itemView).performClick();
        CurtainDetailActivity detail = harness.until(CurtainDetailActivity.class);
        toast("The device is offline");
        // Clears the toast shown on opening the screen, so the next wait sees only the toast from
        // the open command.
        ShadowToast.reset();
        detail.findViewById(R.id.curtainDetail_open).performClick();
        toast("The device is offline");
        assertEquals(0, harness.rest.curtainStatus(CURTAIN));
        // Neither path moved the curtain or left an entry in its operation log.
        assertTrue(harness.rest.operateLog(CURTAIN).isEmpty());
    }
}
