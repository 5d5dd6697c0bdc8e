/*
 * Lets the user edit one weekday's four timed temperature slots and send them to the server.
 * initData unpacks the itemData plan from the intent into four adapter rows. Tapping a row's child
 * view inflates an inline hour, minute and temperature editor into that row, which holds the picks
 * in myHour, myMinute and myTemp until its complete button copies them into the row. Saving
 * repacks the rows into a plan and hands it to ModifyPlanPresenter, which calls back
 * modifyPlanSuccess, otherRequestInfo or loadFail. isClick, set by any row child click, makes back
 * and the toolbar back icon go through a save dialog instead of closing.
 */
package com.mimevel.frame;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.adapter.ModifyPlanAdapter;
import com.mimevel.entity.PlanModel_Bus;
import com.mimevel.entity.PlanNextModel;
import com.mimevel.utils.CommonUtil;
import com.mimevel.view.TempSelectedView;
import com.mimevel.view.TimeSelectedView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * description: 修改计划界面
 */
public class ModifyPlanActivity extends BaseActivityIml<ModifyPlanContract.ModifyPlanView, ModifyPlanPresenter> implements ModifyPlanContract.ModifyPlanView, View.OnClickListener {
    private TextView title;
    private RecyclerView recyclerView;
    /**
     * Index of the row whose editor was last opened, with -1 meaning none; the save dialog's
     * confirm resets it after applying the pending values.
     */
    private int clickPosition = -1;//当前item的position
    private ModifyPlanAdapter modifyPlanAdapter;
    /**
     * Container inside the most recently opened row that receives the inline editor; while it has
     * children an editor is still open, which blocks saving and opening another row.
     */
    private LinearLayout expandRoot;
    private View expandView;
    private TextView targetTemp;
    /**
     * Pending picks from the open editor (this field and the next two); -1 marks a field the user
     * has not moved, so applying leaves that field of the row unchanged.
     */
    private int myHour = -1;
    private int myMinute = -1;
    private float myTemp = -1;
    private AlertDialog saveDialog;
    private Intent intent;
    /**
     * Set by any row child click; once true, leaving the screen goes through the save dialog.
     */
    private boolean isClick;
    /**
     * Current temperature from the curTemp extra (0 if absent), shown trimmed in every editor.
     */
    private float myCurTemp;//当前温度

    @Override
    protected ModifyPlanPresenter createPresenter() {
        // The presenter gets the session token held by the application object at creation time.
        return new ModifyPlanPresenter(((BaseApplication) getApplicationContext()).getToken());
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        // Rows stack vertically in a plain linear list.
        recyclerView = (RecyclerView) findViewById(view, R.id.modifyPlan_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Row clicks are caught by a touch listener on the list rather than by adapter callbacks;
        // MyItemOnClickListener does the work.
        recyclerView.addOnItemTouchListener(new MyItemOnClickListener());
    }

    @Override
    protected void initData() {
        super.initData();
        // Kept in a field because modifyPlan and modifyPlanSuccess read deviceId, weekDay and
        // curPosition from it later.
        intent = getIntent();
        if (intent != null) {
            myCurTemp = intent.getFloatExtra("curTemp", 0);
            // itemData has to be present, since the loop below reads all four slots from it.
            com.mimevel.entity.PlanModel planModel = (com.mimevel.entity.PlanModel) intent.getSerializableExtra("itemData");
            int weekDay = intent.getIntExtra("weekDay", 0);
            // weekDay 1 to 7 picks the title; any other value keeps the makePlan title set in
            // getToolbarView, which must already have assigned title before this runs.
            switch (weekDay) {
                case 1:
                    title.setText(R.string.week_1);
                    break;
                case 2:
                    title.setText(R.string.week_2);
                    break;
                case 3:
                    title.setText(R.string.week_3);
                    break;
                case 4:
                    title.setText(R.string.week_4);
                    break;
                case 5:
                    title.setText(R.string.week_5);
                    break;
                case 6:
                    title.setText(R.string.week_6);
                    break;
                case 7:
                    title.setText(R.string.week_7);
                    break;
                default:
                    break;
            }
            // Slot n of the plan becomes row n-1, so rows stay in slot order; modifyPlan relies on
            // that order to write them back.
            List<PlanNextModel> planNextModelList = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                switch (i) {
                    case 0:
                        PlanNextModel planNextModel1 = new PlanNextModel();
                        planNextModel1.setHour(planModel.getHour1());
                        planNextModel1.setMinute(planModel.getMinute1());
                        planNextModel1.setTemperature(planModel.getTemperature1());
                        planNextModelList.add(planNextModel1);
                        break;
                    case 1:
                        PlanNextModel planNextModel2 = new PlanNextModel();
                        planNextModel2.setHour(planModel.getHour2());
                        planNextModel2.setMinute(planModel.getMinute2());
                        planNextModel2.setTemperature(planModel.getTemperature2());
                        planNextModelList.add(planNextModel2);
                        break;
                    case 2:
                        PlanNextModel planNextModel3 = new PlanNextModel();
                        planNextModel3.setHour(planModel.getHour3());
                        planNextModel3.setMinute(planModel.getMinute3());
                        planNextModel3.setTemperature(planModel.getTemperature3());
                        planNextModelList.add(planNextModel3);
                        break;
                    case 3:
                        PlanNextModel planNextModel4 = new PlanNextModel();
                        planNextModel4.setHour(planModel.getHour4());
                        planNextModel4.setMinute(planModel.getMinute4());
                        planNextModel4.setTemperature(planModel.getTemperature4());
                        planNextModelList.add(planNextModel4);
                        break;
                    default:
                        break;
                }
            }
            // The adapter is created only when an intent was present; onClick and modifyPlan use
            // it without a null check.
            modifyPlanAdapter = new ModifyPlanAdapter(R.layout.ite_modify_plan, planNextModelList);
            recyclerView.setAdapter(modifyPlanAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles both the toolbar buttons and the save dialog's buttons, because createSaveDialog
        // wires those to this listener too.
        switch (v.getId()) {
            case R.id.mainToolbar_back:
                // With edits pending the back icon asks through the dialog, which is built on
                // first use and reused afterwards.
                if (isClick) {
                    if (saveDialog == null) {
                        createSaveDialog();
                    }
                    saveDialog.show();
                } else {
                    finish();
                }
                break;
            // Both right-hand toolbar views save; saving is refused while an inline editor is
            // still open, so picks that were never applied are not left out silently.
            case R.id.mainToolbar_chiildText:
            case R.id.mainToolbar_childLock:
                if (expandRoot != null && expandRoot.getChildCount() > 0) {
                    CommonUtil.showToast(getApplicationContext(), R.string.click_complete);
                } else {
                    modifyPlan();
                }
                break;
            // Confirm first applies any pending picks to the row at clickPosition and empties its
            // editor container, then saves all rows; the screen closes only if the request later
            // succeeds.
            case R.id.dialog_save_confirm:
                if (clickPosition != -1) {
                    if (myHour != -1) {
                        modifyPlanAdapter.getData().get(clickPosition).setHour(myHour);
                    }
                    if (myMinute != -1) {
                        modifyPlanAdapter.getData().get(clickPosition).setMinute(myMinute);
                    }
                    if (myTemp != -1) {
                        modifyPlanAdapter.getData().get(clickPosition).setTemperature(myTemp);
                    }
                    if (expandRoot != null) {
                        expandRoot.removeAllViews();
                    }
                    // Redraws the row so it shows the applied values.
                    modifyPlanAdapter.notifyItemChanged(clickPosition);
                    clickPosition = -1;
                }
                modifyPlan();
                if (saveDialog != null) {
                    saveDialog.dismiss();
                }
                break;
            // Cancel leaves without sending anything, dropping all edits made on this screen.
            case R.id.dialog_save_cancel:
                if (saveDialog != null) {
                    saveDialog.dismiss();
                }
                finish();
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

    /**
     * 保存计划
     */
    @Override
    public void modifyPlan() {
        // Builds a fresh plan from the rows: row i fills slot i+1. With fewer than four rows the
        // later slots keep PlanModel's defaults, and any row past the fourth is ignored.
        com.mimevel.entity.PlanModel planModel = new com.mimevel.entity.PlanModel();
        List<PlanNextModel> planNextModelList = modifyPlanAdapter.getData();
        for (int i = 0; i < planNextModelList.size(); i++) {//i:0-3
            switch (i) {
                case 0:
                    planModel.setHour1(planNextModelList.get(i).getHour());
                    planModel.setMinute1(planNextModelList.get(i).getMinute());
                    planModel.setTemperature1(planNextModelList.get(i).getTemperature());
                    break;
                case 1:
                    planModel.setHour2(planNextModelList.get(i).getHour());
                    planModel.setMinute2(planNextModelList.get(i).getMinute());
                    planModel.setTemperature2(planNextModelList.get(i).getTemperature());
                    break;
                case 2:
                    planModel.setHour3(planNextModelList.get(i).getHour());
                    planModel.setMinute3(planNextModelList.get(i).getMinute());
                    planModel.setTemperature3(planNextModelList.get(i).getTemperature());
                    break;
                case 3:
                    planModel.setHour4(planNextModelList.get(i).getHour());
                    planModel.setMinute4(planNextModelList.get(i).getMinute());
                    planModel.setTemperature4(planNextModelList.get(i).getTemperature());
                    break;
            }
        }
        // The user id sent is the phone number stored on the application; device and weekday come
        // from the launch intent, with weekday 0 if it is absent.
        getMPresenter().modifyPlan(((BaseApplication) getApplicationContext()).getPhone(), intent.getStringExtra("deviceId"), intent.getIntExtra("weekDay", 0), planModel);
    }

    @Override
    public void modifyPlanSuccess(com.mimevel.entity.PlanModel planModel) {
        // Broadcasts the saved plan with the caller's curPosition (-1 if absent) so a subscriber
        // can update the matching entry, then closes the screen.
        PlanModel_Bus planModel_bus = new PlanModel_Bus();
        planModel_bus.setPosition(intent.getIntExtra("curPosition", -1));
        planModel_bus.setPlanModel(planModel);
        EventBus.getDefault().post(planModel_bus);
        CommonUtil.showToast(getApplicationContext(), R.string.modify_plan_success);
        finish();
    }

    @Override
    public void loadFail(String msg) {
        // Every failure shows the same no-network message; the detail goes only to the log.
        CommonUtil.showToast(getApplicationContext(), R.string.no_net_info);
        CommonUtil.println("haha345 : ", "ModifyPlanActivity  ==>  loadFail  == >  " + msg);
    }

    @Override
    public void otherRequestInfo(final int code, String msg) {
        // Known codes map to their own messages and 401 sends the user back to login; any other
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
        CommonUtil.println("haha345  ModifyPlanActivity   therRequestInfo   : " + msg + "  ===  " + code);
    }

    /**
     * 创建保存对话框
     */
    private void createSaveDialog() {
        // The dialog's buttons call this activity's onClick, which is why onClick handles
        // dialog_save_confirm and dialog_save_cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_1);
        final View dialogView = View.inflate(this, R.layout.dialog_save, null);
        TextView confirm = dialogView.findViewById(R.id.dialog_save_confirm);
        TextView cancel = dialogView.findViewById(R.id.dialog_save_cancel);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        builder.setView(dialogView);
        saveDialog = builder.create();
        // Touching outside does not dismiss it, so the user has to pick a button or press back.
        saveDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void getToolbarView(View view) {
        // Wires the shared toolbar: the back icon on the left and the save icon and text on the
        // right, all routed to onClick; title is stored here for initData to set the weekday name.
        super.getToolbarView(view);
        ImageView imageLeft = (ImageView) findViewById(view, R.id.mainToolbar_back);
        title = (TextView) findViewById(view, R.id.mainToolbar_title);
        ImageView imageRight = (ImageView) findViewById(view, R.id.mainToolbar_childLock);
        TextView textRight = (TextView) findViewById(view, R.id.mainToolbar_chiildText);
        title.setText(R.string.makePlan);
        imageRight.setImageResource(R.mipmap.detail_save);
        textRight.setText(R.string.save);
        imageLeft.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        view.findViewById(R.id.mainToolbar_childRoot).setVisibility(View.VISIBLE);
        imageLeft.setOnClickListener(this);
        imageRight.setOnClickListener(this);
        textRight.setOnClickListener(this);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_modify_plan;
    }

    @Override
    public void onBackPressed() {
        // While edits are pending, back toggles the save dialog, closing it if it is showing and
        // showing it otherwise; without edits the normal back behavior applies.
        if (isClick) {
            if (saveDialog != null && saveDialog.isShowing()) {
                saveDialog.dismiss();
            } else {
                if (saveDialog == null) {
                    createSaveDialog();
                }
                saveDialog.show();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 内部类 - item点击事件监听处理器
     */
    private class MyItemOnClickListener extends OnItemClickListener {

        /**
         * Plain row taps do nothing; only taps on a row's child views open the editor.
         */
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

        }

        @Override
        public void onItemChildClick(final BaseQuickAdapter adapter, View view, final int position) {
            super.onItemChildClick(adapter, view, position);
            // Marks the screen as edited for any child click, before the view id is checked.
            isClick = true;
            switch (view.getId()) {
                case R.id.itemNextPlan_line:
                    final PlanNextModel onBindView = (PlanNextModel) adapter.getItem(position);
                    // Only one editor may be open: if the last opened container still holds one,
                    // the user is told to finish it first. An empty container means the last
                    // editor was completed, so its stale picks are cleared before a new one opens.
                    if (expandRoot != null) {
                        if (expandRoot.getChildCount() > 0) {
                            CommonUtil.showToast(getApplicationContext(), R.string.click_complete);
                            return;
                        } else {
                            myHour = -1;
                            myMinute = -1;
                            myTemp = -1;
                            expandRoot.removeAllViews();
                        }
                    }
                    // Set only once this row's editor opens, so dialog confirm writes the pending
                    // values to the row being edited.
                    clickPosition = position;
                    // The editor goes into the expand container found next to the clicked view in
                    // the same row, and expandRoot now points to that container.
                    View plView = (View) view.getParent();
                    expandRoot = plView.findViewById(R.id.itemNextPlan_expandView);
                    expandView = View.inflate(ModifyPlanActivity.this, R.layout.item_plan_expend, null);
                    TimeSelectedView hour = (TimeSelectedView) expandView.findViewById(R.id.itemPlanExpend_hour);
                    hour.setParam(CommonUtil.dip2px(getApplicationContext(), 3), CommonUtil.dip2px(getApplicationContext(), 30), CommonUtil.dip2px(getApplicationContext(), 24),
                            CommonUtil.dip2px(getApplicationContext(), 24), CommonUtil.dip2px(getApplicationContext(), 9), CommonUtil.dip2px(getApplicationContext(), 10));
                    // The hour view works in tenths: it gets the hour times 10, 230 matches hour
                    // 23, and the listener divides back. (int) value / 10 casts before dividing,
                    // so 70.0 and 75.0 both give hour 7.
                    hour.initViewParam(onBindView.getHour() * 10, 0, 230, 10);
                    hour.setValueChangeListener(new TimeSelectedView.OnValueChangeListener() {
                        @Override
                        public void onValueChange(float value) {
                            myHour = (int) value / 10;
                        }
                    });
                    TimeSelectedView minite = (TimeSelectedView) expandView.findViewById(R.id.itemPlanExpend_minite);
                    minite.setParam(CommonUtil.dip2px(getApplicationContext(), 3), CommonUtil.dip2px(getApplicationContext(), 30), CommonUtil.dip2px(getApplicationContext(), 24),
                            CommonUtil.dip2px(getApplicationContext(), 24), CommonUtil.dip2px(getApplicationContext(), 9), CommonUtil.dip2px(getApplicationContext(), 10));
                    minite.setValueChangeListener(new TimeSelectedView.OnValueChangeListener() {
                        @Override
                        public void onValueChange(float value) {
                            myMinute = (int) value / 10;
                        }
                    });
                    // Minutes use the same times-10 scaling, so 590 matches minute 59.
                    minite.initViewParam(onBindView.getMinute() * 10, 0, 590, 10);
                    final TextView curTemp = (TextView) expandView.findViewById(R.id.itemPlanExpend_curTemp);
                    targetTemp = (TextView) expandView.findViewById(R.id.itemPlanExpend_targetTemp);
                    // The two regexes drop trailing zeros and then a bare trailing point, so 21.0
                    // shows as 21 and 21.5 stays 21.5; 20.0 keeps its integer zero because only
                    // zeros at the very end are matched. The indexOf guard keeps text without a
                    // point from losing integer zeros.
                    String myCurTempResult = "" + myCurTemp;
                    if (myCurTempResult.indexOf(".") > 0) {
                        //正则表达
                        myCurTempResult = myCurTempResult.replaceAll("0+?$", "");
                        myCurTempResult = myCurTempResult.replaceAll("[.]$", "");
                    }
                    curTemp.setText(myCurTempResult);
                    // The target label starts with the stored value untrimmed, and the temperature
                    // listener below keeps it current.
                    targetTemp.setText(String.valueOf(onBindView.getTemperature()));
                    TempSelectedView tempSelected = (TempSelectedView) expandView.findViewById(R.id.itemPlanExpend_tempSelected);
                    tempSelected.setParam(CommonUtil.dip2px(getApplicationContext(), 18), CommonUtil.dip2px(getApplicationContext(), 19),
                            CommonUtil.dip2px(getApplicationContext(), 19), CommonUtil.dip2px(getApplicationContext(), 19),
                            CommonUtil.dip2px(getApplicationContext(), 9), CommonUtil.dip2px(getApplicationContext(), 16));
                    // Temperature is passed unscaled, unlike hour and minute.
                    tempSelected.initViewParam(onBindView.getTemperature(), 5, 35, 5);
                    tempSelected.setValueChangeListener(new TempSelectedView.OnValueChangeListener() {
                        @Override
                        public void onValueChange(float value) {
                            // The temperature pick is kept exactly as reported, without the tenths
                            // conversion used for hour and minute.
                            myTemp = value;
                            targetTemp.setText(String.valueOf(value));
                        }
                    });
                    TextView complete = (TextView) expandView.findViewById(R.id.itemPlanExpend_complete);
                    RelativeLayout rootComplete = (RelativeLayout) expandView.findViewById(R.id.itemPlanExpend_rootComplete);
                    rootComplete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Complete copies only the fields that were moved into this row's
                            // model, the adapter's own item, then empties the container so saving
                            // and opening another row are allowed again; clickPosition and the
                            // pending picks are left as they are.
                            if (myHour != -1) {
                                onBindView.setHour(myHour);
                            }
                            if (myMinute != -1) {
                                onBindView.setMinute(myMinute);
                            }
                            if (myTemp != -1) {
                                onBindView.setTemperature(myTemp);
                            }
                            expandRoot.removeAllViews();
                            modifyPlanAdapter.notifyItemChanged(position);
                        }
                    });
                    expandRoot.addView(expandView);
                    // Scrolls so the expanded row is in view.
                    recyclerView.scrollToPosition(position);
                    break;
            }
        }
    }
}
