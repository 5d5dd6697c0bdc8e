/*
 * Robolectric tests for the Mine tab's message screen and for push notifications, each from a
 * fresh AppHarness. Messages are seeded on harness.rest before sign-in. The tests check both the
 * MessageActivity lists and the is_read flags the server keeps. Mine's red dot follows the
 * isShowRedPoint preference. The push test binds the account through the process-wide
 * PushServiceFactory, broadcasts a notification and follows the posted Notification's content
 * intent into the message screen.
 */
package com.mimevel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.mimevel.AppHarness;
import com.mimevel.R;
import com.mimevel.TestActivity_1;
import com.mimevel.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Messages (#40) and push notifications (#41), and the notification test screen. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    private AppHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    /** Signs in and opens the Mine tab. */
    private MainActivity mine() {
        // Signs in with the correct password, selects tab 3, and waits until the Messages entry is
        // on screen.
        MainActivity main = AppStartTest.signIn(harness, AppHarness.PASSWORD);
        ((TabLayout) main.findViewById(R.id.main_tabLayout)).getTabAt(3).select();
        harness.until("the Mine tab", () -> main.findViewById(R.id.mine_message) != null
                && main.findViewById(R.id.mine_message).isShown());
        return main;
    }

    /**
     * Measures and lays the list out on every call, so rows loaded since the last call get view
     * holders too.
     */
    private static RecyclerView list(MessageActivity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private static int rows(RecyclerView list) {
        // Returns -1 while the list has no adapter, keeping not-yet-loaded apart from an empty
        // list of 0.
        return list.getAdapter() == null ? -1 : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    /**
     * Searches the server's message list by message_id and returns null when no message matches.
     */
    private JsonObject message(String id) {
        for (JsonObject message : harness.rest.account(AppHarness.PHONE).messages) {
            if (message.get("message_id").getAsString().equals(id)) {
                return message;
            }
        }
        return null;
    }

    private List<Notification> notifications() {
        // Robolectric's shadow of the notification manager keeps every posted notification, in
        // order.
        return shadowOf((NotificationManager) harness.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void readsDeviceAndSystemMessagesAndMarksThemRead() {
        // addMessage returns the new message's id. Type 1 messages fill the device list and type 0
        // the system list, two of each here.
        String door = harness.rest.addMessage(AppHarness.PHONE, 1, "Front door", "Lock", "Unlocked with PIN");
        harness.rest.addMessage(AppHarness.PHONE, 1, "Bedroom heater", "Heater", "Offline");
        String update = harness.rest.addMessage(AppHarness.PHONE, 0, "Update", "App", "Version 2 is out");
        String notice = harness.rest.addMessage(AppHarness.PHONE, 0, "Notice", "Service", "Maintenance tonight");
        // Set before sign-in, so the red dot is already showing when Mine opens.
        SPUtils.put(harness.app, "isShowRedPoint", true, "");
        MainActivity main = mine();
        assertTrue(main.findViewById(R.id.mine_redPoint).isShown());

        main.findViewById(R.id.mine_message).performClick();
        MessageActivity screen = harness.until(MessageActivity.class);
        // Opening the messages hides the dot and clears the preference.
        harness.until("the red dot to go", () -> !main.findViewById(R.id.mine_redPoint).isShown());
        assertFalse((boolean) SPUtils.get(harness.app, "isShowRedPoint", true, ""));
        harness.until("two device messages", () -> rows(list(screen, R.id.deviceMsg_recyclerView)) == 2);
        assertTrue(AppHarness.visibleText(screen).contains("Unlocked with PIN"));

        // newest first: the door message is the second row
        list(screen, R.id.deviceMsg_recyclerView).findViewHolderForAdapterPosition(1).itemView.performClick();
        MessageDetailActivity detail = harness.until(MessageDetailActivity.class);
        String text = AppHarness.visibleText(detail);
        assertTrue(text, text.contains("Device messages") && text.contains("Front door")
                && text.contains("Lock") && text.contains("Unlocked with PIN"));
        // Opening a message's detail marks that message read on the server.
        assertTrue(message(door).get("is_read").getAsBoolean());

        ((TabLayout) screen.findViewById(R.id.message_tabLayout)).getTabAt(1).select();
        harness.until("two system messages", () -> rows(list(screen, R.id.systemMsg_recyclerView)) == 2);
        // The toolbar's right button marks every system message read. The wait checks both
        // messages on the server.
        screen.findViewById(R.id.mainToolbar_right).performClick();
        harness.until("system messages read", () -> message(update).get("is_read").getAsBoolean()
                && message(notice).get("is_read").getAsBoolean());
        // Gives the list time to rebind before each of the two rows is checked for a hidden red
        // dot.
        harness.run(300);
        RecyclerView system = list(screen, R.id.systemMsg_recyclerView);
        for (int i = 0; i < 2; i++) {
            assertFalse(system.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.itemMessage_redPoint).isShown());
        }
    }

    @Test
    public void anEmptyMessageListShowsNoRowsAndNoError() {
        mine().findViewById(R.id.mine_message).performClick();
        MessageActivity screen = harness.until(MessageActivity.class);
        // An empty list has no row to wait for, so a fixed wait lets the load finish before the
        // count is read.
        harness.run(1000);
        assertEquals(0, rows(list(screen, R.id.deviceMsg_recyclerView)));
        ((TabLayout) screen.findViewById(R.id.message_tabLayout)).getTabAt(1).select();
        harness.run(1000);
        assertEquals(0, rows(list(screen, R.id.systemMsg_recyclerView)));
        // No toast at all means the empty answers raised no error message.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPushPostsANotificationSetsTheRedDotAndOpensMessages() throws Exception {
        // The push service reports the factory's DEVICE_ID, and push is enabled by default.
        assertEquals(PushServiceFactory.DEVICE_ID, PushServiceFactory.getCloudPushService().getDeviceId());
        assertTrue((boolean) SPUtils.get(harness.app, "isOpenPush", false, ""));
        // the stand-in's push service is process-wide: start this test unbound
        PushServiceFactory.getCloudPushService().unbindAccount(null);
        MainActivity main = mine();
        assertNull(PushServiceFactory.getBoundAccount());
        // BaseApplication binds the account that sign-in stored when the app next starts
        harness.app.onCreate();
        assertEquals(AppHarness.PHONE, PushServiceFactory.getBoundAccount());
        assertFalse(main.findViewById(R.id.mine_redPoint).isShown());

        // The broadcast must post exactly one notification carrying the pushed title and text, and
        // must show and store the red dot.
        harness.app.sendBroadcast(MessageReceiver.buildNotificationIntent("Front door", "Unlocked", null));
        harness.until("the notification", () -> notifications().size() == 1);
        Notification notification = notifications().get(0);
        assertEquals("Front door", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Unlocked", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(main.findViewById(R.id.mine_redPoint).isShown());
        assertTrue((boolean) SPUtils.get(harness.app, "isShowRedPoint", false, ""));

        // The notification's content intent opens MessageActivity, which clears the red dot again.
        notification.contentIntent.send();
        MessageActivity opened = harness.until(MessageActivity.class);
        harness.until("the red dot to go", () -> !main.findViewById(R.id.mine_redPoint).isShown());
        // the push SDK's own "opened" callback goes to the same screen
        harness.app.sendBroadcast(MessageReceiver.buildNotificationOpenedIntent("Front door", "Unlocked", null));
        // The SDK's opened broadcast must start a new MessageActivity, not merely leave the first
        // one current.
        harness.until("messages opened again", () -> harness.current() instanceof MessageActivity && harness.current() != opened);
    }

    @Test
    public void theTestScreenPostsANotification() {
        MainActivity main = AppStartTest.signIn(harness, AppHarness.PASSWORD);
        main.startActivity(new Intent(main, TestActivity_1.class));
        // The test screen's send_notice button posts exactly one notification, titled xcl.
        harness.until(TestActivity_1.class).findViewById(R.id.send_notice).performClick();
        assertEquals(1, notifications().size());
        assertEquals("xcl", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
