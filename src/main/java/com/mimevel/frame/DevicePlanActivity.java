/*
 * Shows a device's weekly schedule of times and temperatures as one row per day, and lets the user
 * either open a day for editing or, in edit mode, copy one day's values onto other days. Loading
 * goes through DevicePlanPresenter, which calls back into requestPlanSuccess, planEmpty, loadFail
 * or otherRequestInfo. Copying is handled in this class alone. The dialog's checkboxes fill
 * toCopyItem, confirm turns it into selecteItemList, and modifyPlan sends one request per chosen
 * day, with each finished request starting the next. EventBus messages replace one row, reload the
 * whole plan or close the screen, so the activity registers in findView and unregisters in
 * onDestroy.
 */
package com.mimevel.frame;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.adapter.DevicePlanAdapter;
import com.mimevel.adapter.SelectPlanAdapter;
import com.mimevel.apiInfo.ModifyPlanInfo;
import com.mimevel.entity.DevicePlan;
import com.mimevel.entity.ModifyPlan;
import com.mimevel.entity.PlanModel;
import com.mimevel.entity.PlanModel_Bus;
import com.mimevel.net.RetrofitManager;
import com.mimevel.requestApi.RequestApi;
import com.mimevel.utils.CommonUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DevicePlanActivity extends BaseActivityIml<DevicePlanContract.DevicePlanView, DevicePlanPresenter> implements DevicePlanContract.DevicePlanView, View.OnClickListener {
    private RecyclerView recyclerView;
    private DevicePlanAdapter planAdapter;
    private String deviceId;
    /**
     * Rows from the last successful load, one per day. otherRequestInfo checks it to decide
     * whether there is anything on screen worth keeping.
     */
    private List<PlanModel> planList;
    private TextView editText;//编辑、完成切换文字
    /**
     * Decides what a row tap does: false opens ModifyPlanActivity, true makes the row the copy
     * source.
     */
    private boolean isEditState;//是否是编辑状态
    private AlertDialog seletePlanDialog;
    /**
     * Snapshot of toCopyItem taken on confirm; modifyPlan finds the next day to send by its
     * position in this list.
     */
    private List<String> selecteItemList;
    /**
     * Day names ticked in the dialog; being a set, a day is stored at most once, and its iteration
     * order, not weekday order, sets the order of copy requests.
     */
    private HashSet<String> toCopyItem;
    private SelectPlanAdapter selectPlanAdapter;
    /**
     * Row tapped in edit mode; after each successful copy its hour, minute and temperature values
     * are written into the target row.
     */
    private PlanModel copyPlanModel;
    /**
     * Read from the launching intent and only forwarded to ModifyPlanActivity.
     */
    private float curTemp;//当前设备的温度

    @Override
    protected int bindLayout() {
        return R.layout.activity_device_plan;
    }

    @Override
    protected DevicePlanPresenter createPresenter() {
        // The application token given here is sent by the presenter with every plan request.
        return new DevicePlanPresenter(((BaseApplication) getApplicationContext()).getToken());
    }

    @Override
    protected void findView(View rootView) {
        super.findView(rootView);
        // Needed for the two handEventbus subscribers; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        recyclerView = findViewById(rootView, R.id.devicePlan_recyclerView);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // Rows are later replaced by requestPlanSuccess through setNewData, not through this list
        // reference.
        planAdapter = new DevicePlanAdapter(R.layout.item_device_plan, planList, isEditState);
        recyclerView.setAdapter(planAdapter);


    }

    @Override
    protected void initListener() {
        super.initListener();
        // Type 0 selects the plan-row behaviour in MyItemOnClickListener; the dialog's day list
        // uses type 1.
        recyclerView.addOnItemTouchListener(new MyItemOnClickListener(0));
        // A tap on the error view reaches onClick, which retries requestPlan.
        getErrorView().setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent1 = getIntent();
        if (intent1 != null) {
            deviceId = intent1.getStringExtra("deviceId");
            // A missing extra leaves the temperature at 0.
            curTemp = intent1.getFloatExtra("curTemp", 0F);
        }
        // The load starts only after deviceId is read, because the request sends it.
        requestPlan();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baseActivity_errorView:
                requestPlan();
                break;
            case R.id.mainToolbar_back:
                finish();
                break;
            case R.id.mainToolbar_childLock:
            case R.id.mainToolbar_chiildText:
                // Both the toolbar icon and its text land here and flip the same flag, so either
                // one toggles edit mode.
                isEditState = !isEditState;
                planAdapter.setIsEditState(isEditState, -1);
                if (isEditState) {
                    editText.setText(R.string.complete);
                    CommonUtil.showToast(getApplicationContext(), R.string.plan_info1);
                } else {
                    editText.setText(R.string.edit);
                    // Leaving edit mode redraws every row.
                    planAdapter.notifyDataSetChanged();
                }

                break;
            case R.id.selectePlan_confirm:
                // The set is created lazily, so confirming before any tick yields an empty list
                // and the select_plan toast.
                if (toCopyItem == null) {
                    toCopyItem = new HashSet<>();
                }
                CommonUtil.println("haha345  toCopyItem : ssssssssssssss  :  " + toCopyItem.size());
                // A list is needed so modifyPlan can step through the days by index.
                selecteItemList = new ArrayList<>(toCopyItem);
                if (selecteItemList.size() > 0) {//保存数据
                    // Only the first day is sent here; each result in modifyPlan sends the next
                    // one. The dialog closes at once while the chain runs under the progress
                    // dialog.
                    modifyPlan(selecteItemList.get(0), copyPlanModel);
                    if (seletePlanDialog != null) {
                        seletePlanDialog.dismiss();
                    }
                } else {
                    CommonUtil.showToast(getApplicationContext(), R.string.select_plan);
                }

                for (int i = 0; i < selecteItemList.size(); i++) {
                    CommonUtil.println("haha345  toCopyItem :  " + selecteItemList.get(i));
                }
                CommonUtil.println("haha345  toCopyItem :  dddddddddddddddddd :  " + selecteItemList.size());
                break;
            case R.id.selectePlan_cancel:
                // Clearing the ticks means the next confirm starts from an empty set.
                if (toCopyItem != null) {
                    toCopyItem.clear();
                }

                if (seletePlanDialog != null) {
                    seletePlanDialog.dismiss();
                }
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
    public void requestPlan() {
        getMPresenter().requestPlan(((BaseApplication) getApplicationContext()).getPhone(), deviceId);
    }

    @Override
    public void requestPlanSuccess(DevicePlan.SchemaBean schemaBean) {
        // The device id from the response replaces the one from the intent.
        deviceId = schemaBean.getDevice_id();
        planList = schemaBean.getSchema_data();
        // A missing or empty list is shown the same way planEmpty shows it.
        if (planList != null && planList.size() > 0) {
            planAdapter.setNewData(planList);
            showLoadingOrErrorView(false, false);
        } else {
            showLoadingOrErrorView(false, true);
        }
    }

    @Override
    public void planEmpty() {
        showLoadingOrErrorView(false, true);
    }


    @Override
    public void loadFail(String errorMessage) {
        // Failed requests pass true as the first flag, where the empty cases pass true as the
        // second.
        showLoadingOrErrorView(true, false);
        CommonUtil.showToast(getApplicationContext(), R.string.no_net_info);
        CommonUtil.println("haha345 : ", "DevicePlanActivity  ==>  loadFail  == >  " + errorMessage);
    }

    @Override
    public void otherRequestInfo(int code, String message) {
        // Rows loaded earlier stay on screen; only a screen with no plan switches to the empty
        // view.
        if (planList == null || planList.size() <= 0) {
            showLoadingOrErrorView(false, true);
        }
        // Each listed code shows its own toast, 401 goes through resetLogin instead, and any other
        // code is only logged.
        switch (code) {
            case 22001:
                CommonUtil.showToast(getApplicationContext(), R.string.info_22001);
                break;
            case 22002:
                CommonUtil.showToast(getApplicationContext(), R.string.info_22002);
                break;
            case 22003:
                CommonUtil.showToast(getApplicationContext(), R.string.info_22003);
                break;
            case 22004:
                CommonUtil.showToast(getApplicationContext(), R.string.info_22004);
                break;
            case 400:
                CommonUtil.showToast(getApplicationContext(), R.string.operate_error);
                break;
            case 401:
                resetLogin(this);
                break;
        }
        CommonUtil.println("haha345  DevicePlanActivity   therRequestInfo   : " + message + "  ===  " + code);
    }


    /**
     * 复制计划
     *
     * @param week 复制到哪天
     * @param data 要复制的计划
     */
    private void modifyPlan(final String week, final PlanModel data) {
        // Shown again for each day in the chain; only the callback for the last day hides it.
        showMyProgressDialog();
        Observable.create(new ObservableOnSubscribe<ModifyPlanInfo>() {
            @Override
            public void subscribe(ObservableEmitter<ModifyPlanInfo> emitter) throws Exception {
                // Because of subscribeOn below, this body is built on the io thread.
                ModifyPlanInfo apiInfo = new ModifyPlanInfo();
                ModifyPlanInfo.DataBean dataBean = new ModifyPlanInfo.DataBean();
                String mon = getString(R.string.week_1);
                String tue = getString(R.string.week_2);
                String wed = getString(R.string.week_3);
                String thu = getString(R.string.week_4);
                String fri = getString(R.string.week_5);
                String sat = getString(R.string.week_6);
                String sun = getString(R.string.week_7);
                // Converts the day name to the server's 1–7 numbering, or 0 if nothing matches.
                // For example, the week_3 string sends day 3, while getWeekDay maps it to row
                // index 2.
                int weekDay = mon.equals(week) ? 1 : tue.equals(week) ? 2 :
                        wed.equals(week) ? 3 :
                                thu.equals(week) ? 4 :
                                        fri.equals(week) ? 5 :
                                                sat.equals(week) ? 6 :
                                                        sun.equals(week) ? 7 : 0;
                dataBean.setDay(weekDay);
                dataBean.setDevice_id(deviceId);
                dataBean.setUser_id(((BaseApplication) getApplicationContext()).getPhone());
                dataBean.setSchema(data);
                apiInfo.setData(dataBean);
                // One value is emitted; flatMap turns it into the network call.
                emitter.onNext(apiInfo);

            }
        })
                .flatMap(new Function<ModifyPlanInfo, ObservableSource<ModifyPlan>>() {
                    @Override
                    public ObservableSource<ModifyPlan> apply(ModifyPlanInfo apiInfo) throws Exception {
                        // A Retrofit request is created for each call and carries the application
                        // token.
                        RequestApi requestApi = RetrofitManager.Companion.getInstance().createRequest(RequestApi.class);
                        return requestApi.modifyPlan(((BaseApplication) getApplicationContext()).getToken(), apiInfo);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ModifyPlan>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        // The subscription is handed to addDisposable while in flight and taken
                        // back by removeDisposable once a result or error arrives.
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(ModifyPlan modifyPlan) {
                        removeDisposable(disposable);
                        // This day's position in selecteItemList decides which day is sent next.
                        int curPosition = selecteItemList.indexOf(week);
                        int weekDay = getWeekDay(week);
                        // Only code 200 counts as success. Then all twelve hour, minute and
                        // temperature values are copied from copyPlanModel into the target row,
                        // which is marked complete. Any other code or a null result marks the row
                        // failed. In both cases setIsEditState refreshes that one row.
                        if (modifyPlan != null && modifyPlan.getCode() == 200) {
                            planAdapter.getData().get(weekDay).setHour1(copyPlanModel.getHour1());
                            planAdapter.getData().get(weekDay).setHour2(copyPlanModel.getHour2());
                            planAdapter.getData().get(weekDay).setHour3(copyPlanModel.getHour3());
                            planAdapter.getData().get(weekDay).setHour4(copyPlanModel.getHour4());

                            planAdapter.getData().get(weekDay).setMinute1(copyPlanModel.getMinute1());
                            planAdapter.getData().get(weekDay).setMinute2(copyPlanModel.getMinute2());
                            planAdapter.getData().get(weekDay).setMinute3(copyPlanModel.getMinute3());
                            planAdapter.getData().get(weekDay).setMinute4(copyPlanModel.getMinute4());

                            planAdapter.getData().get(weekDay).setTemperature1(copyPlanModel.getTemperature1());
                            planAdapter.getData().get(weekDay).setTemperature2(copyPlanModel.getTemperature2());
                            planAdapter.getData().get(weekDay).setTemperature3(copyPlanModel.getTemperature3());
                            planAdapter.getData().get(weekDay).setTemperature4(copyPlanModel.getTemperature4());
                            planAdapter.getData().get(weekDay).setCopyState(getString(R.string.complete));
                            planAdapter.setIsEditState(isEditState, weekDay);


                        } else {
                            planAdapter.getData().get(weekDay).setCopyState(getString(R.string.failed));
                            planAdapter.setIsEditState(isEditState, weekDay);
                        }
                        // For example, with the list [Tue, Fri], Tue is at 0 and 1 ≤ 1, so Fri is
                        // sent. Fri is at 1 and 2 ≤ 1 is false, so the progress dialog is hidden.
                        if (curPosition + 1 <= selecteItemList.size() - 1) {
                            modifyPlan(selecteItemList.get(curPosition + 1), copyPlanModel);
                        } else {
                            hideMyProgressDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        removeDisposable(disposable);
                        // A failed request marks its row failed and still moves on to the next
                        // day, so one error does not stop the chain.
                        int weekDay = getWeekDay(week);
                        planAdapter.getData().get(weekDay).setCopyState(getString(R.string.failed));
                        planAdapter.setIsEditState(isEditState, weekDay);
                        int curPosition1 = selecteItemList.indexOf(week) + 1;
                        if (curPosition1 <= selecteItemList.size() - 1) {
                            modifyPlan(selecteItemList.get(curPosition1), copyPlanModel);
                        } else {
                            hideMyProgressDialog();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * 获取星期是一周的哪一天
     *
     * @param week 星期信息
     * @return 返回 周天数下标 （0 - 6）
     */
    private int getWeekDay(String week) {
        String mon = getString(R.string.week_1);
        String tue = getString(R.string.week_2);
        String wed = getString(R.string.week_3);
        String thu = getString(R.string.week_4);
        String fri = getString(R.string.week_5);
        String sat = getString(R.string.week_6);
        String sun = getString(R.string.week_7);

        // Gives the row index 0–6. A name matching none also gives 0, so it lands on the first
        // row.
        return mon.equals(week) ? 0 : tue.equals(week) ? 1 :
                wed.equals(week) ? 2 :
                        thu.equals(week) ? 3 :
                                fri.equals(week) ? 4 :
                                        sat.equals(week) ? 5 :
                                                sun.equals(week) ? 6 : 0;
    }

    /**
     * 点击item监听案例
     */
    private class MyItemOnClickListener extends OnItemClickListener {
        /**
         * 0 for the plan list and 1 for the dialog's day list; each callback acts only on its own
         * type.
         */
        private int type;

        public MyItemOnClickListener(int type) {
            this.type = type;
        }

        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            switch (type) {
                case 0:
                    Intent intent;
                    // In normal mode the tapped row opens ModifyPlanActivity with the row data,
                    // device id, current temperature and row position.
                    PlanModel itemData = (PlanModel) adapter.getItem(position);
                    if (!isEditState) {
                        intent = new Intent(DevicePlanActivity.this, ModifyPlanActivity.class);
                        intent.putExtra("itemData", itemData);
                        // Position 0 gives 1, matching the 1–7 numbering used by modifyPlan.
                        intent.putExtra("weekDay", position + 1);//周天数
                        intent.putExtra("deviceId", deviceId);
                        intent.putExtra("curTemp", curTemp);
                        intent.putExtra("curPosition", position);
                        startActivity(intent);
                    } else {
                        // In edit mode the row becomes the copy source; the dialog is built on the
                        // first use and reused after that.
                        copyPlanModel = itemData;
                        if (seletePlanDialog == null) {
                            creatPlanDialog();
                        }
                        seletePlanDialog.show();
                    }
                    // Runs in both modes for the tapped position.
                    planAdapter.isChanged(true, position);
                    break;
            }


        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            super.onItemChildClick(adapter, view, position);
            CheckBox checkBox;
            switch (type) {
                case 1:
                    checkBox = (CheckBox) view;
                    // The item is the day name from the dialog's list.
                    String selectItem = (String) adapter.getItem(position);
                    if (toCopyItem == null) {
                        toCopyItem = new HashSet<>();
                    }
                    // A day is added while isChecked reports false and removed while it reports
                    // true.
                    if (!checkBox.isChecked()) {
                        toCopyItem.add(selectItem);
                    } else {
                        if (toCopyItem.contains(selectItem)) {
                            toCopyItem.remove(selectItem);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 创建复制日历清单列表
     */
    private void creatPlanDialog() {
        View dialogRoot = View.inflate(this, R.layout.dialog_select_plan, null);
        RecyclerView selectePlanRecycler = dialogRoot.findViewById(R.id.selectePlan_recycler);
        TextView selectePlanCancel = dialogRoot.findViewById(R.id.selectePlan_cancel);
        TextView seleectePlanConfirm = dialogRoot.findViewById(R.id.selectePlan_confirm);
        selectePlanRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The names are added in week_1 to week_7 order, the same strings that getWeekDay and
        // modifyPlan compare against.
        if (selectPlanAdapter == null) {
            List<String> planList = new ArrayList<>();
            planList.add(getString(R.string.week_1));
            planList.add(getString(R.string.week_2));
            planList.add(getString(R.string.week_3));
            planList.add(getString(R.string.week_4));
            planList.add(getString(R.string.week_5));
            planList.add(getString(R.string.week_6));
            planList.add(getString(R.string.week_7));
            selectPlanAdapter = new SelectPlanAdapter(R.layout.item_modify_group, planList);
            selectePlanRecycler.setAdapter(selectPlanAdapter);

        }

        // Type 1 routes checkbox taps to onItemChildClick.
        selectePlanRecycler.addOnItemTouchListener(new MyItemOnClickListener(1));
        // Confirm and cancel are handled by the activity's onClick.
        seleectePlanConfirm.setOnClickListener(this);
        selectePlanCancel.setOnClickListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_1);
        builder.setView(dialogRoot);
        seletePlanDialog = builder.create();
        // Touching outside does not dismiss it.
        seletePlanDialog.setCanceledOnTouchOutside(false);
    }

    private void createSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_1);
        View dialogRoot = View.inflate(this, R.layout.dialog_save, null);
        TextView confirm = dialogRoot.findViewById(R.id.dialog_save_confirm);
        TextView cancel = dialogRoot.findViewById(R.id.dialog_save_cancel);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        builder.setView(dialogRoot);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEventbus(String message) {
        // Only the "resetLogin" string maps to a code, and that code closes the screen; any other
        // string is ignored.
        int code = -1;
        switch (message) {
            case "resetLogin":
                code = 0;
                break;
        }
        switch (code) {
            case 0:
                finish();
                break;

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEventbus(PlanModel_Bus planModel_bus) {
        // A position of -1 means the whole plan is reloaded from the server; any other value
        // replaces just that row. The row is set in the data and then redrawn.
        if (planModel_bus.getPosition() != -1) {
            planAdapter.getData().set(planModel_bus.getPosition(), planModel_bus.getPlanModel());
            // Adapter positions count header views, so the header count is added to the data
            // index; with one header, data row 2 is item 3.
            planAdapter.notifyItemChanged(planModel_bus.getPosition() + planAdapter.getHeaderLayoutCount());
        } else {
            requestPlan();
        }

    }

    @Override
    protected void getToolbarView(View view) {
        super.getToolbarView(view);
        ImageView back = findViewById(view, R.id.mainToolbar_back);
        TextView title = findViewById(view, R.id.mainToolbar_title);
        ImageView edit = view.findViewById(R.id.mainToolbar_childLock);
        // Kept as a field so onClick can switch the label between edit and complete.
        editText = view.findViewById(R.id.mainToolbar_chiildText);
        edit.setImageResource(R.mipmap.scene_edit);
        editText.setText(R.string.edit);
        title.setText(R.string.makePlan);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        view.findViewById(R.id.mainToolbar_childRoot).setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        edit.setOnClickListener(this);
        editText.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in findView.
        EventBus.getDefault().unregister(this);
    }
}
