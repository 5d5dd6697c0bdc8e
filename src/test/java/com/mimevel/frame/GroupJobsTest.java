/*
 * Robolectric tests that drive the group jobs through AppHarness. Each test starts signed in with
 * Home showing six devices. It then works the Groups tab and checks both the account's groups on
 * harness.rest and what Home's group picker lists. The helpers share the harness and main fields
 * set in setUp. groupsTab waits until the Groups list holds an expected count, which is how a
 * create or delete is awaited before asserting. row forces a layout so that rows exist to click.
 * The account starts with one group, Bedroom.
 */
package com.mimevel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.mimevel.AppHarness;
import com.mimevel.R;
import com.mimevel.entity.GroupGet;
import com.mimevel.entity.MyDeviceBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The group jobs: create a group, choose its devices, delete it; Home's group picker follows. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
    /**
     * Built fresh in setUp for every test and stopped in tearDown, so no server or activity state
     * carries between tests.
     */
    private AppHarness harness;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        // Signs in with the correct password, then waits until Home's adapter holds six devices,
        // so each test begins from a loaded Home.
        main = AppStartTest.signIn(harness, AppHarness.PASSWORD);
        AppStartTest.homeDevices(harness, main, 6);
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    /** Opens the Groups tab and waits for its list to hold {@code count} groups. */
    private View groupsTab(int count) {
        ((TabLayout) main.findViewById(R.id.main_tabLayout)).getTabAt(2).select();
        // The fragment is found by tag and its view exists only once it has been created, so both
        // must be non-null before the list can be looked up.
        harness.until("the group tab", () -> groupFragment() != null && groupFragment().getView() != null);
        RecyclerView list = groupFragment().getView().findViewById(R.id.groupFragment_recyclerview);
        // Waits on the adapter's data size, not on laid-out rows. For example, after adding
        // Kitchen, groupsTab(2) returns only once the list's data has grown from one group to two.
        harness.until(count + " groups", () -> list.getAdapter() != null
                && ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == count);
        return groupFragment().getView();
    }

    private Fragment groupFragment() {
        // Looked up on every call, so this is null until the Groups tab has added the fragment.
        return main.getSupportFragmentManager().findFragmentByTag("GroupFragment");
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView makes view holders only when laid out. An exact 720 by 1280 measure and
        // layout creates the rows that fit, so findViewHolderForAdapterPosition returns a holder.
        // A position outside that area returns null and the itemView access throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> groupNames() {
        List<String> names = new ArrayList<>();
        // Reads the groups the server holds for the account, in its order. After adding Kitchen,
        // this yields Bedroom then Kitchen.
        for (JsonObject group : harness.rest.account(AppHarness.PHONE).groups) {
            names.add(group.get("group_name").getAsString());
        }
        return names;
    }

    /** Taps Home's "my device" header and answers the group picker's list. */
    private RecyclerView homeGroupPicker() {
        ((TabLayout) main.findViewById(R.id.main_tabLayout)).getTabAt(0).select();
        // Gives the tab switch time to run before the header on Home is tapped.
        harness.run(100);
        main.findViewById(R.id.mainFragment_myDevice).performClick();
        // The latest dialog must be showing and must contain the picker list, because an earlier
        // dialog, such as the add dialog, may still be the latest one when the tap is handled.
        harness.until("the group picker", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.selecteGroup_recycler) != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.selecteGroup_recycler);
    }

    @SuppressWarnings("unchecked")
    private static List<String> pickerNames(RecyclerView picker) {
        List<String> names = new ArrayList<>();
        // The picker adapter holds GroupGet.GroupsBean items. Names come back in adapter order,
        // which the tests expect to start with All.
        for (GroupGet.GroupsBean group : ((BaseQuickAdapter<GroupGet.GroupsBean, ?>) picker.getAdapter()).getData()) {
            names.add(group.getGroup_name());
        }
        return names;
    }

    /**
     * On the Groups tab, the toolbar's mainToolbar_childLock button opens the add dialog. The name
     * is typed and confirmed, and the dialog is returned so a caller can check whether it stayed
     * open.
     */
    private Dialog addDialog(View groups, String name) {
        View toolbar = groups.findViewById(R.id.fragmentbase_mToolbar);
        toolbar.findViewById(R.id.mainToolbar_childLock).performClick();
        // The click shows the dialog at once, so the latest dialog is the add dialog without
        // waiting.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.commonDialog_input)).setText(name);
        dialog.findViewById(R.id.commonDialog_confirm).performClick();
        return dialog;
    }

    @Test
    public void createAGroupThatHomesPickerShows() {
        View groups = groupsTab(1);
        addDialog(groups, "Kitchen");
        // Waits for the list to reach two groups; only then are the toast and the server's names
        // checked.
        groupsTab(2);
        assertEquals("Group added", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Bedroom", "Kitchen"), groupNames());
        RecyclerView picker = homeGroupPicker();
        // The picker may first show its older list, so the wait for Kitchen comes before the
        // full-order assertion.
        harness.until("Home's groups", () -> pickerNames(picker).contains("Kitchen"));
        assertEquals(List.of("All", "Bedroom", "Kitchen"), pickerNames(picker));
    }

    @Test
    public void anEmptyGroupNameKeepsTheDialogOpen() {
        View groups = groupsTab(1);
        // A name of three spaces must count as empty: a toast asks for a name, the dialog stays
        // open, and the server still holds only Bedroom.
        Dialog dialog = addDialog(groups, "   ");
        // Gives the confirm click time to produce its toast before it is read.
        harness.run(300);
        assertEquals("Enter a group name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(List.of("Bedroom"), groupNames());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chooseTheDevicesOfAGroupAndHomeFiltersByThem() {
        View groups = groupsTab(1);
        RecyclerView list = groups.findViewById(R.id.groupFragment_recyclerview);
        // Tapping the first group's item opens ModifyGroupActivity for that group.
        row(list, 0).findViewById(R.id.itemGroup_item).performClick();
        ModifyGroupActivity modify = harness.until(ModifyGroupActivity.class);
        RecyclerView devices = modify.findViewById(R.id.modifyGroup_recyclerView);
        // The modify screen lists five devices to tick, one fewer than Home's six.
        harness.until("the devices to tick", () -> ((BaseQuickAdapter<?, ?>) devices.getAdapter()).getData().size() == 5);
        List<MyDeviceBean> data = (List<MyDeviceBean>) ((BaseQuickAdapter<?, ?>) devices.getAdapter()).getData();
        int curtain = -1;
        for (int i = 0; i < data.size(); i++) {
            CheckBox tick = row(devices, i).findViewById(R.id.selecteDevice_1_checkbox);
            // A box must start ticked only for A0B1C2D3E4F5, the group's existing member. The
            // device tag is the failure message, so a wrong row is named.
            assertEquals(data.get(i).getTag(), "A0B1C2D3E4F5".equals(data.get(i).getDevice_id()), tick.isChecked());
            // Records the curtain's row. If it is absent, curtain stays -1 and the row call below
            // fails.
            if ("C0FFEE000001".equals(data.get(i).getDevice_id())) {
                curtain = i;
            }
        }
        ((CheckBox) row(devices, curtain).findViewById(R.id.selecteDevice_1_checkbox)).performClick();
        // Having ticked the curtain as well, saves. The save closes the screen, which the next
        // line waits for.
        modify.findViewById(R.id.modifyGroup_save).performClick();
        harness.until("the save", () -> modify.isFinishing());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // The server stores the members as device ids joined by a comma, the first member before
        // the newly ticked one.
        assertEquals("A0B1C2D3E4F5,C0FFEE000001",
                harness.rest.account(AppHarness.PHONE).groups.get(0).get("group_devices").getAsString());
        // The Groups list's own adapter carries the same members without the tab being reopened.
        assertEquals("A0B1C2D3E4F5,C0FFEE000001",
                ((GroupGet.GroupsBean) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(0)).getGroup_devices());

        RecyclerView picker = homeGroupPicker();
        harness.until("Bedroom in the picker", () -> pickerNames(picker).contains("Bedroom"));
        // pickerNames reads the adapter data in order, so Bedroom's index in it is also its
        // adapter position.
        row(picker, pickerNames(picker).indexOf("Bedroom")).findViewById(R.id.selectGroupItem_name).performClick();
        // Filtering Home by Bedroom leaves exactly its two devices, the heater and the curtain, in
        // that order.
        BaseQuickAdapter<?, ?> home = AppStartTest.homeDevices(harness, main, 2);
        assertEquals("Bedroom heater", ((MyDeviceBean) home.getData().get(0)).getTag());
        assertEquals("Living room curtain", ((MyDeviceBean) home.getData().get(1)).getTag());
    }

    @Test
    public void deleteAGroup() {
        View groups = groupsTab(1);
        RecyclerView list = groups.findViewById(R.id.groupFragment_recyclerview);
        // Deletes the only group; groupsTab(0) then waits for the list to empty.
        row(list, 0).findViewById(R.id.itemGroup_delete).performClick();
        groupsTab(0);
        assertEquals("Group deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(groupNames().isEmpty());
        // With no groups the empty view shows. Tapping it opens the add dialog, recognised by its
        // input field, which is cancelled before the picker is checked.
        View empty = groups.findViewById(R.id.fragmentbase_emptyView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.commonDialog_input) != null
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.commonDialog_cancel).performClick();
        RecyclerView picker = homeGroupPicker();
        // With every group deleted, the picker holds only its All entry.
        assertEquals(List.of("All"), pickerNames(picker));
    }
}
