/*
 * Robolectric tests for sharing devices with a second account and for revoking those shares from
 * Mine → My shares. setUp adds that account to the simulated server. Contacts stands in for the
 * phone book so that the contact picker can return a number. openMyShares and pickDevices walk the
 * screens up to the share form. devicesOfOther checks the result from the other account's side by
 * calling the app's own RequestApi with that account's token, so each share or revoke is confirmed
 * by what the other account actually receives.
 */
package com.mimevel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mimevel.AppHarness;
import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.apiInfo.DeviceGetInfo;
import com.mimevel.entity.DeviceGet;
import com.mimevel.entity.MyDeviceBean;
import com.mimevel.net.RetrofitManager;
import com.mimevel.requestApi.RequestApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import simulator.RestServer;

/** Sharing devices with another account, and seeing and revoking the shares (Mine → My shares). */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    /**
     * The second account's phone, which is also the number the contact resolves to once its dashes
     * and spaces are removed.
     */
    private static final String OTHER = "13900000000";
    private AppHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        harness.rest.addAccount(OTHER, "secret2");
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    /** The phone book holds one contact, "Other", with the number 139-0000 0000. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true lets Robolectric finish creating the provider.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Phone-number queries get a cursor with contact id and number columns. A row is added
            // only when the selection is exactly "contact_id=7", so any other form of selection
            // yields an empty cursor.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER});
                if ((ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=7").equals(selection)) {
                    phones.addRow(new Object[] {7, "139-0000 0000"});
                }
                return phones;
            }
            // Every other URI, including the picked contact's own URI, returns the single contact
            // with id 7 named "Other".
            MatrixCursor contact = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            contact.addRow(new Object[] {7, "Other"});
            return contact;
        }

        @Override
        public String getType(Uri uri) {
            // Writes are not supported: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Signs in and opens Mine → My shares. */
    private MyShareActivity openMyShares() {
        MainActivity main = AppStartTest.signIn(harness, AppHarness.PASSWORD);
        ((TabLayout) main.findViewById(R.id.main_tabLayout)).getTabAt(3).select();
        harness.run(200);
        main.findViewById(R.id.mine_myShare).performClick();
        return harness.until(MyShareActivity.class);
    }

    /** "+" on My shares, ticks the rows at {@code positions} and goes on to the share screen. */
    private ShareActivity pickDevices(MyShareActivity myShare, int... positions) {
        // This toolbar icon is the "+" that opens the device chooser.
        myShare.findViewById(R.id.mainToolbar_childLock).performClick();
        ShareAddDeviceActivity add = harness.until(ShareAddDeviceActivity.class);
        RecyclerView list = add.findViewById(R.id.shareAddDev_recyclerView);
        // The chooser lists 5 devices, and each listed position's checkbox is ticked in turn.
        loaded(list, 5);
        for (int position : positions) {
            row(list, position).findViewById(R.id.selecteDevice_1_checkbox).performClick();
        }
        add.findViewById(R.id.shareAddDev_save).performClick();
        return harness.until(ShareActivity.class);
    }

    private BaseQuickAdapter<?, ?> loaded(RecyclerView list, int count) {
        // The adapter can still be null before loading, and the exact size also covers lists that
        // shrink after a revoke.
        harness.until(count + " rows", () -> list.getAdapter() != null
                && ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == count);
        return (BaseQuickAdapter<?, ?>) list.getAdapter();
    }

    private static View row(RecyclerView list, int position) {
        // Lays out a 720 × 1280 frame so the holder at the position exists. Only rows that fit in
        // that height can be looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void toast(String text) {
        harness.until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** What login_after/device/get lists for the other account, through the app's RequestApi. */
    private List<String> devicesOfOther() {
        // The server account is given a token, and that same token is sent with the request, so
        // the list comes back for OTHER rather than the signed-in account.
        RestServer.Account other = harness.rest.account(OTHER);
        other.token = "other-token";
        BaseApplication app = (BaseApplication) harness.app;
        String own = app.getPassword();
        // The app's stored password is switched to the other account's for the call. The finally
        // block restores it even if the request or the assertion fails.
        app.setPassword(other.password);
        try {
            DeviceGetInfo info = new DeviceGetInfo();
            DeviceGetInfo.DataBean data = new DeviceGetInfo.DataBean();
            data.setUser_id(OTHER);
            info.setData(data);
            DeviceGet get = RetrofitManager.Companion.getInstance().createRequest(RequestApi.class)
                    .getDevices(other.token, info).blockingFirst();
            assertEquals(200, get.getCode());
            List<String> tags = new ArrayList<>();
            DeviceGet.DataBean.DevicesBean devices = get.getData().getDevices();
            // Thermostats, then curtains, then switch channels, so the tag list has a fixed order
            // that the assertions can compare as lists.
            for (List<MyDeviceBean> kind : List.of(devices.getThermostats(), devices.getCurtains(), devices.getSwitch_channel())) {
                for (MyDeviceBean device : kind) {
                    tags.add(device.getTag());
                }
            }
            return tags;
        } finally {
            app.setPassword(own);
        }
    }

    @Test
    public void sharesTickedDevicesWithAContactThenAgainByPhone() {
        // Registers the fake phone book under the contacts authority, and READ_CONTACTS is granted
        // so that the app can query it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(harness.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        MyShareActivity myShare = openMyShares();
        // Rows 0 and 2 are the heater and the hall, as the first devicesOfOther check confirms.
        ShareActivity share = pickDevices(myShare, 0, 2);

        share.findViewById(R.id.mainToolbar_rightIcon).performClick();
        // The "+" on the share screen starts a pick intent. Its result is fed back by hand with
        // the URI of contact 7.
        Intent pick = shadowOf(harness.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(share).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // The contact's number "139-0000 0000" arrives in the field with its dash and space
        // removed, as "13900000000".
        assertEquals(OTHER, ((EditText) share.findViewById(R.id.sharer_constacts)).getText().toString());
        share.findViewById(R.id.sharer_share).performClick();
        toast("Devices shared");
        RecyclerView accounts = myShare.findViewById(R.id.myShare_recyclerview);
        loaded(accounts, 1);
        assertTrue(AppHarness.visibleText(myShare).contains(OTHER));
        assertEquals(List.of("Bedroom heater", "Hall"), devicesOfOther());

        // The heater is already shared, so the app answers with a different toast from the first
        // share, yet the curtain still reaches the other account.
        share = pickDevices(myShare, 0, 1);
        ((EditText) share.findViewById(R.id.sharer_constacts)).setText(OTHER);
        share.findViewById(R.id.sharer_share).performClick();
        toast("对方账号中已包含部分分享设备！！");
        assertEquals(List.of("Bedroom heater", "Living room curtain", "Hall"), devicesOfOther());
    }

    @Test
    public void listsSharesAndRevokesOneDeviceThenTheWholeAccount() {
        // Both devices are shared on the server before sign-in, so My shares lists the other
        // account once, holding two devices.
        harness.rest.share(AppHarness.PHONE, OTHER, "A0B1C2D3E4F5");
        harness.rest.share(AppHarness.PHONE, OTHER, "C0FFEE000001");
        MyShareActivity myShare = openMyShares();
        RecyclerView accounts = myShare.findViewById(R.id.myShare_recyclerview);
        loaded(accounts, 1);
        row(accounts, 0).findViewById(R.id.item_share_item).performClick();

        MyShareNextActivity next = harness.until(MyShareNextActivity.class);
        RecyclerView devices = next.findViewById(R.id.shareNext_recyclerview);
        loaded(devices, 2);
        // Revoking one device leaves the other account with only the curtain and shrinks the
        // device list to one row.
        row(devices, 0).findViewById(R.id.shareNext_delete).performClick();
        toast("Share cancelled: Bedroom heater is no longer shared");
        assertEquals(1, loaded(devices, 1).getData().size());
        assertEquals(List.of("Living room curtain"), devicesOfOther());
        next.findViewById(R.id.mainToolbar_back).performClick();

        // Revoking the whole account empties My shares and leaves the other account with no
        // devices at all.
        row(accounts, 0).findViewById(R.id.item_share_delete).performClick();
        toast("Share cancelled: " + OTHER + " can no longer use your devices");
        loaded(accounts, 0);
        assertEquals(List.of(), devicesOfOther());
    }

    @Test
    public void sharingWithAnUnknownPhoneFails() {
        ShareActivity share = pickDevices(openMyShares(), 0);
        ((EditText) share.findViewById(R.id.sharer_constacts)).setText("13700000000");
        share.findViewById(R.id.sharer_share).performClick();
        toast("Failed to share the devices");
        assertFalse(share.isFinishing());
    }
}
