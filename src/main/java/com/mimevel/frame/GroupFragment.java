/*
 * Shows the user's groups in a pull-to-refresh list. The user can add a group through a dialog,
 * delete one from its row, or open a row in ModifyGroupActivity. Each action calls GroupPresenter
 * with the phone number from BaseApplication as the user id. The presenter answers through the
 * GroupView callbacks, which switch the screen between the list and the base fragment's empty or
 * error view. The fragment registers with EventBus in findView and unregisters in onDestroyView.
 * It posts events after an add or a delete, and it receives ModifyGroup events that update a
 * single row. A successful add fetches the whole list again, while a delete only removes the row
 * locally.
 */
package com.mimevel.frame;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.adapter.GroupListAdapter;
import com.mimevel.entity.DeleteGroup;
import com.mimevel.entity.GroupGet;
import com.mimevel.entity.ModifyGroup;
import com.mimevel.utils.CommonUtil;
import com.mimevel.utils.StatusBarUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupFragment extends BaseFragmentIml<GroupContract.GroupView, GroupPresenter> implements GroupContract.GroupView, View.OnClickListener {

    private SmartRefreshLayout refreshLayout;

    private TextView groupTitle;

    private RecyclerView recyclerView;

    private GroupListAdapter groupAdapter;

    /**
     * Holds the last list given to groupSuccess. It is null before the first success and cleared
     * in onDestroyView, which is why the failure paths check for null as well as for size.
     */
    private List<GroupGet.GroupsBean> groupList;

    /**
     * Created by createAddDialog the first time the dialog opens, then reused.
     */
    private EditText inputGroupName;

    /**
     * Built lazily by createAddDialog on the first open and shown again on later opens.
     */
    private AlertDialog addGroupDialog;

    /**
     * The arguments bundle is left empty. The fragment takes no parameters.
     */
    public static GroupFragment newInstance() {
        Bundle args = new Bundle();
        GroupFragment fragment = new GroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int bindLayout() {
        return R.layout.fragment_group;
    }

    @Override
    protected GroupPresenter createPresenter() {
        // The token is read from the application when the presenter is created, so the fragment
        // must already be attached to a context.
        return new GroupPresenter(((BaseApplication) getContext().getApplicationContext()).getToken());
    }

    @Override
    protected void initStateBar() {
        super.initStateBar();
        StatusBarUtil.darkMode(getActivity());
        StatusBarUtil.setPaddingSmart(getContext().getApplicationContext(), getFra_toolbar());
    }

    @Override
    protected void getToolbarView(View toolbar) {
        super.getToolbarView(toolbar);
        TextView textTitle = findViewById(toolbar, R.id.mainToolbar_title);
        findViewById(toolbar, R.id.mainToolbar_childRoot).setVisibility(View.VISIBLE);
        ImageView groupImage = findViewById(toolbar, R.id.mainToolbar_childLock);
        TextView groupText = findViewById(toolbar, R.id.mainToolbar_chiildText);
        textTitle.setText(R.string.my_group);
        groupImage.setImageResource(R.mipmap.group_add);
        groupText.setText(R.string.add);
        textTitle.setVisibility(View.VISIBLE);
        // The add icon and the add text share onClick, and both open the same add-group dialog.
        groupImage.setOnClickListener(this);
        groupText.setOnClickListener(this);
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        // EventBus rejects a second registration of the same object, so this call must stay paired
        // with the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        refreshLayout = findViewById(view, R.id.groupFragment_refresh);
        groupTitle = findViewById(view, R.id.groupFragment_customeGroup);
        recyclerView = findViewById(view, R.id.groupFragment_recyclerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext().getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        // groupList is still null here on first creation. Real rows reach the adapter later
        // through setNewData in groupSuccess.
        groupAdapter = new GroupListAdapter(R.layout.item_group, groupList);
        recyclerView.setAdapter(groupAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // In onClick, the error view retries the load and the empty view opens the add dialog.
        getFra_errorView().setOnClickListener(this);
        getFra_emptyView().setOnClickListener(this);
        groupAdapter.setOnMyClickListener(new GroupListAdapter.OnMyClickListener() {
            @Override
            public void onItemChildClic(int position, View view, GroupGet.GroupsBean groupData) {
                switch (view.getId())
                {
                    // The row position goes along with the group id, so deleteGroupSuccess can
                    // remove that same row.
                    case R.id.itemGroup_delete:
                        if (null != groupData)
                        {
                            deleteGroup(groupData.getGroup_id() , position);
                        }
                        break;
                    case R.id.itemGroup_item:
                        Intent intent = new Intent(getContext() , ModifyGroupActivity.class);
                        intent.putExtra("position" , position);
                        // The row position is sent as an extra next to the group. handEventbus
                        // later updates rows by a ModifyGroup position.
                        intent.putExtra("groupData" , groupData);
                        startActivity(intent);
                        break;
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(RefreshLayout refreshLayout)
            {
                refreshLayout.setEnableRefresh(true);
                // A pull reloads with initData false. refreshSuccess and refreshFailed then stop
                // the spinner.
                requestGroup(false);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The first load passes initData true.
        requestGroup(true);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.fragmentbase_errorView:
                requestGroup(true);
                break;
            case R.id.commonDialog_cancel:
                if (null != addGroupDialog)
                {
                    addGroupDialog.dismiss();
                }
                break;
            case R.id.commonDialog_confirm:
                // The input is trimmed, so an entry of only spaces counts as empty. It then shows
                // a toast and leaves the dialog open.
                String groupName = inputGroupName.getText().toString().trim();
                if (TextUtils.isEmpty(groupName))
                {
                    CommonUtil.showToast(getContext().getApplicationContext() , R.string.input_group_name);
                    return;
                }
                // The name has already been read when the dialog closes, so the onDismiss listener
                // that clears the input cannot erase it.
                addGroupDialog.dismiss();
                addGroup(groupName);
                break;
            case R.id.fragmentbase_emptyView:
            case R.id.mainToolbar_childLock:
            case R.id.mainToolbar_chiildText:
                // The empty view, the toolbar icon and the toolbar text all open the same dialog,
                // which is built only once.
                if (null == addGroupDialog)
                {
                    createAddDialog();
                }
                addGroupDialog.show();
                break;
            default:
                break;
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
    public void requestGroup(boolean initData) {
        // The phone number stored in BaseApplication is sent as the user id.
        getMPresenter().getGroups(((BaseApplication) getContext().getApplicationContext()).getPhone() , initData);
    }

    @Override
    public void groupSuccess(List<GroupGet.GroupsBean> groups , boolean initData)
    {
        // The held list and the adapter data are replaced wholesale. initData is not used here.
        groupList = groups;
        groupAdapter.setNewData(groupList);
        initNoEmpty();
        // Refresh is turned back on because the empty and error states turn it off.
        refreshLayout.setEnableRefresh(true);
    }

    @Override
    public void groupEmpty() {
        initEmpty(false, true);
        // Refresh is turned off while the empty view is shown. A tap on that view opens the add
        // dialog instead.
        refreshLayout.setEnableRefresh(false);
    }

    @Override
    public void groupGetFailed(String error)
    {
        // A failure only replaces the screen when no rows are shown. If a list is already there,
        // it stays, and the error is just logged.
        if (null == groupList || groupList.size() <= 0)
        {
            initEmpty(true, false);
            refreshLayout.setEnableRefresh(false);
            CommonUtil.showToast(getContext().getApplicationContext() , R.string.no_net_info);
        }
        CommonUtil.println("haha345 : " , "GroupFragment   ===>  groupGetFailed   ===>  " + error);
    }

    @Override
    public void groupOtherInfo(int cod, String msg)
    {
        // 400 follows the same rule as groupGetFailed but shows a different toast, and 401 sends
        // the user to log in again. Any other code, for example 500, shows the empty view even
        // when rows are present.
        switch (cod)
        {
            case 400:
                if (null == groupList || groupList.size() <= 0)
                {
                    initEmpty(true , false);
                    refreshLayout.setEnableRefresh(false);
                }
                CommonUtil.showToast(getContext().getApplicationContext() , R.string.get_group_failed);
                break;
            case 401:
                resetLogin(getActivity());
                break;
            default:
                initEmpty(false, true);
                break;
        }
        CommonUtil.println("haha345 : " , "GroupFragment   ===> otherRequestInfo  ===>  " + cod + "   ===>  " + msg);
    }

    @Override
    public void addGroup(String content)
    {
        getMPresenter().addGroup(((BaseApplication) getContext().getApplicationContext()).getPhone() , content);
    }

    @Override
    public void addGroupSuccess()
    {
        // The plain string "addGroupSuccess" is posted for other subscribers. The full list is
        // then fetched again rather than inserting the new row.
        EventBus.getDefault().post("addGroupSuccess");
        requestGroup(true);
        CommonUtil.showToast(getContext().getApplicationContext() , R.string.add_group_success);
    }

    @Override
    public void deleteGroup(String groupId, int position)
    {
        getMPresenter().deleteGroup(((BaseApplication) getContext().getApplicationContext()).getPhone() , groupId, position);
    }

    @Override
    public void deleteGroupSuccess(int position) {
        // The row is removed locally and the list is not fetched again. The DeleteGroup event
        // carries the same position to other subscribers.
        groupAdapter.remove(position);
        DeleteGroup deleteGroup = new DeleteGroup();
        deleteGroup.setDeletePosition(position);
        EventBus.getDefault().post(deleteGroup);
        // groupList is checked after the removal. If it has no entries left, the empty view
        // replaces the list.
        if (groupList.size() <= 0)
        {
            initEmpty(false, true);
            refreshLayout.setEnableRefresh(false);
        }
        CommonUtil.showToast(getContext().getApplicationContext(), R.string.delete_group_success);
    }

    @Override
    public void refreshSuccess()
    {
        // finishRefresh is called only while the spinner is running. A reply to the first load or
        // to a retry therefore changes nothing here.
        if (refreshLayout.isRefreshing())
        {
            refreshLayout.finishRefresh(true);
        }
    }

    @Override
    public void refreshFailed()
    {
        if (refreshLayout.isRefreshing())
        {
            refreshLayout.finishRefresh(false);
        }
        // As in the other failure paths, the error view is shown only when no rows are on screen.
        if (null == groupList || groupList.size() <= 0)
        {
            initEmpty(true, false);
        }
    }

    @Override
    public void loadFail(String error)
    {
        CommonUtil.showToast(getContext().getApplicationContext(), R.string.no_net_info);
        CommonUtil.println("haha345 : ", "GroupFragment   ===>  loadFail   ===>  " + error);
    }

    @Override
    public void otherRequestInfo(int cod, String msg) {
        // 400 shows a generic error toast and 401 forces a new login. Any other code is only
        // logged.
        switch (cod) {
            case 400:
                CommonUtil.showToast(getContext().getApplicationContext(), R.string.request_error);
                break;
            case 401:
                resetLogin(getActivity());
                break;
        }
        CommonUtil.println("haha345 : ", "GroupFragment   ===> otherRequestInfo  ===>  " + cod + "   ===>  " + msg);
    }

    /**
     * Shows the title and the list and hides both the error view and the empty view.
     */
    private void initNoEmpty() {
        groupTitle.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        showLoadingOrErrorView(false, false);
    }

    /**
     * Both states hide the title and the list and set the same icon and text. The flags only tell
     * the base fragment whether to show the error view or the empty view.
     */
    private void initEmpty(boolean error, boolean empty) {
        groupTitle.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        getEmptyIcon().setImageResource(R.mipmap.add_group);
        getEmptyText().setText(R.string.no_group);
        showLoadingOrErrorView(error, empty);
    }

    /**
     * Confirm and cancel are wired to this fragment's onClick, which tells them apart by view id.
     */
    public void createAddDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.dialog_1);
        View view = View.inflate(getContext(), R.layout.dialog_common, null);
        TextView title = view.findViewById(R.id.commonDialog_title);
        inputGroupName = view.findViewById(R.id.commonDialog_input);
        TextView confirm = view.findViewById(R.id.commonDialog_confirm);
        TextView cancel = view.findViewById(R.id.commonDialog_cancel);
        title.setText(R.string.input_group_name);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        builder.setView(view);
        addGroupDialog = builder.create();
        // The input is cleared on every dismiss, whether from confirm, cancel or a touch outside,
        // so the dialog always reopens empty.
        addGroupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                inputGroupName.setText("");
            }
        });
    }

    /**
     * Runs on the main thread. A position of -1 changes nothing. Any other position must index the
     * adapter's current data, and only that row's devices are replaced and redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEventbus(ModifyGroup modifyGroup)
    {
        if (null != modifyGroup)
        {
            if (-1 != modifyGroup.getPosition())
            {
                groupAdapter.getData().get(modifyGroup.getPosition()).setGroup_devices(modifyGroup.getGroupDevices());
                groupAdapter.notifyItemChanged(modifyGroup.getPosition());
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The fragment unregisters before the base teardown. groupList is cleared so that a
        // recreated view starts with no rows held.
        EventBus.getDefault().unregister(this);
        groupList = null;
        super.onDestroyView();
    }
}
