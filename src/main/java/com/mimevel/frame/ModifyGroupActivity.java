/*
 * Lets the user choose which devices belong to one group and saves that choice. The Intent
 * supplies the group and its list position, and the group's comma-separated device ids become the
 * initial checked set. The full device list comes from the presenter, and checkbox changes rewrite
 * groupDevices. Save sends the group id, name and groupDevices through the presenter. On success
 * the activity posts a ModifyGroup event with the new ids and the position, posts
 * "modifyGroupSuccess" and closes. Device-load results decide whether the save button shows and
 * which loading, empty or error view appears.
 */
package com.mimevel.frame;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.adapter.ModifyGroupAdapter;
import com.mimevel.entity.GroupGet;
import com.mimevel.entity.ModifyGroup;
import com.mimevel.entity.MyDeviceBean;
import com.mimevel.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ModifyGroupActivity extends BaseActivityIml<ModifyGroupContract.ModifyGroupView, ModifyGroupPresenter> implements ModifyGroupContract.ModifyGroupView, View.OnClickListener{

    private List<MyDeviceBean> deviceList;
    private RecyclerView recyclerView;
    private ModifyGroupAdapter modifyGroupAdapter;
    private TextView save;
    /**
     * Index of the group in the caller's list, echoed back in the ModifyGroup event; it is -1 when
     * the Intent lacks it.
     */
    private int position;
    private GroupGet.GroupsBean groupData;
    /**
     * Device ids to save. It stays null until a checkbox changes or modifyGroup fills it from
     * groupDevicesList.
     */
    private String groupDevices;
    /**
     * Device ids the group already had, used as the adapter's initial checked set.
     */
    private List<String> groupDevicesList;

    @Override
    protected int bindLayout() {
        return R.layout.activity_modify_group;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        recyclerView = (RecyclerView) findViewById(view, R.id.modifyGroup_recyclerView);
        save = (TextView) findViewById(view, R.id.modifyGroup_save);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void initListener() {
        super.initListener();
        save.setOnClickListener(this);
        getErrorView().setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        if (intent != null){
            position = intent.getIntExtra("position",-1);
            groupData = (GroupGet.GroupsBean) intent.getSerializableExtra("groupData");
            if (groupData != null){
                if (!TextUtils.isEmpty(groupData.getGroup_devices())){
                    // Arrays.asList gives a fixed-size list backed by the split array; for
                    // example, "a,b" gives ["a", "b"].
                    groupDevicesList = Arrays.asList(groupData.getGroup_devices().split(","));
                }else {
                    groupDevicesList = new ArrayList<>();
                }
            }else {
                groupDevicesList = new ArrayList<>();
            }
        }

        // deviceList is still unset at this point, so rows appear only when getDeviceSuccess calls
        // setNewData.
        modifyGroupAdapter = new ModifyGroupAdapter(R.layout.item_modify_group, deviceList,groupDevicesList);
        modifyGroupAdapter.setOnMyCheckListener(new ModifyGroupAdapter.OnMyCheckListener() {
            @Override
            public void onCheckChange(List<String> checkStringList, String changeDeviceId) {

                // groupDevices changes only when a checkbox changes. If the user saves without
                // touching anything, modifyGroup sends the group's own list.
                groupDevices = CommonUtil.stringListToString(checkStringList);
            }
        });
        recyclerView.setAdapter(modifyGroupAdapter);
        // Starts the first device load; clicking the error view repeats the same call.
        getMyDevicces();
    }

    @Override
    protected ModifyGroupPresenter createPresenter() {
        // The token is read once here and handed to the presenter for its requests.
        return new ModifyGroupPresenter(((BaseApplication)(getApplicationContext())).getToken());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mainToolbar_back : finish(); break;
            case R.id.modifyGroup_save : modifyGroup(); break;
            case R.id.baseActivity_errorView : getMyDevicces(); break;
        }
    }

    @Override
    public void showMyProgressDialog() {
        showProgressDialog();
    }

    @Override
    public void hideMyProgressDialog() {
        hideProgressDialog();
    }

    @Override
    public void getMyDevicces() {
        getMPresenter().getDevices(((BaseApplication)getApplicationContext()).getPhone());
    }

    @Override
    public void getDeviceSuccess(List<MyDeviceBean> devices) {
        // The rows and the save button appear only after the devices have loaded.
        deviceList = devices;
        modifyGroupAdapter.setNewData(devices);
        save.setVisibility(View.VISIBLE);
        showLoadingOrErrorView(false, false);
    }

    @Override
    public void deviceEmpty() {
        // With no devices there is nothing to choose, so save is hidden.
        save.setVisibility(View.GONE);
        showLoadingOrErrorView(false, true);
    }

    @Override
    public void getDeviceFailed(String error) {
        showLoadingOrErrorView(true, false);
        CommonUtil.println("haha345 : ", "ModifyGroupActivity   ===>  getDeviceFailed   ===>  " + error);
    }

    @Override
    public void deviceOtherInfo(int responseCode, String responseString) {
        switch (responseCode){
            case 400 : CommonUtil.showToast(getApplicationContext(), R.string.request_error); break;
            case 401 : resetLogin(this); break;
            // Code 21003 gets the same handling as deviceEmpty: save is hidden and the same view
            // state is shown.
            case 21003 : save.setVisibility(View.GONE);
                showLoadingOrErrorView(false, true); break;
        }
        // Every code is logged, including the ones the switch ignores.
        CommonUtil.println("haha345 : ", "ModifyGroupActivity   ===> deviceOtherInfo  ===>  " + responseCode + "   ===>  " + responseString);
    }

    @Override
    public void modifyGroup() {
        // When no checkbox has changed, the group's original ids are resent, e.g. ["a", "b"] from
        // "a,b". groupData must be present, because its id and name are read without a check.
        if (groupDevices == null) {
            groupDevices = CommonUtil.stringListToString(groupDevicesList);
        }
        getMPresenter().modifyGroup(
                ((BaseApplication)getApplicationContext()).getPhone(),
                groupData.getGroup_id(),
                groupData.getGroup_name(),
                groupDevices
        );
    }

    @Override
    public void modifyGroupSuccess() {
        ModifyGroup modifyGroup = new ModifyGroup();
        // The event carries the saved ids and the row position, so a subscriber can update that
        // group's entry.
        modifyGroup.setGroupDevices(groupDevices);
        modifyGroup.setPosition(position);

        EventBus.getDefault().post(modifyGroup);

        CommonUtil.showToast(getApplicationContext(), R.string.save_success);
        EventBus.getDefault().post("modifyGroupSuccess");       //信息修改成功
        finish();
    }

    @Override
    public void loadFail(String error) {
        CommonUtil.showToast(getApplicationContext(), R.string.no_net_info);
        CommonUtil.println("haha345 : ", "ModifyGroupActivity   ===>  loadFail   ===>  " + error);
    }

    @Override
    public void otherRequestInfo(int responseCode, String responseString) {
        switch (responseCode){
            // Only 400 and 401 get any response beyond the log line.
            case 400 : CommonUtil.showToast(getApplicationContext(), R.string.request_error); break;
            case 401 : resetLogin(this); break;
        }
        CommonUtil.println("haha345 : ", "ModifyGroupActivity   ===> otherRequestInfo  ===>  " + responseCode + "   ===>  " + responseString);
    }

    @Override
    protected void getToolbarView(View toolbar) {
        super.getToolbarView(toolbar);
        ImageView toolbar_back = (ImageView) findViewById(toolbar, R.id.mainToolbar_back);
        TextView toolbar_title = (TextView) findViewById(toolbar, R.id.mainToolbar_title);
        toolbar_title.setText(R.string.selecte_device);
        toolbar_back.setVisibility(View.VISIBLE);
        toolbar_title.setVisibility(View.VISIBLE);
        toolbar_back.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset to the same -1 used when no position is given.
        position = -1;
    }
}
