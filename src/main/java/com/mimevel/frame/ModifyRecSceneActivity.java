/*
 * Lets the user edit a saved scene's ordered list of steps and send the result to the server. The
 * scene arrives as a serialized MySceneBean extra, and its steps fill a ModifySceneAdapter. Rows
 * can be long-pressed to drag them into a new order through ItemTouchHelper, or removed. New steps
 * arrive as SceneContentBean EventBus events, either from the delay dialog built here or from any
 * other poster of that type, and are appended on the main thread. Saving builds a SceneModifyInfo
 * from the adapter's current data and posts it through Retrofit with the stored token; on success
 * it broadcasts a RecSceneModel and closes. The activity stays registered on EventBus from
 * findView until onDestroy.
 */
package com.mimevel.frame;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mimevel.BaseActivity;
import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.adapter.ModifySceneAdapter;
import com.mimevel.apiInfo.SceneModifyInfo;
import com.mimevel.common.MyItemTouchCallback;
import com.mimevel.entity.MySceneBean;
import com.mimevel.entity.RecSceneModel;
import com.mimevel.entity.SceneModify;
import com.mimevel.net.RetrofitManager;
import com.mimevel.requestApi.RequestApi;
import com.mimevel.utils.CommonUtil;
import com.mimevel.utils.DisplayUtil;
import com.mimevel.view.pickview.DatePackerUtil;
import com.mimevel.view.pickview.LoopListener;
import com.mimevel.view.pickview.LoopView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/* 修改情景页面 */
public class ModifyRecSceneActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * Starts empty and is handed to the adapter in findView. initData later points this field at
     * the intent's list, which is then added into the adapter. What gets saved is the adapter's
     * data, not this field.
     */
    private List<MySceneBean.SceneContentBean> sceneList = new ArrayList<>();
    private ModifySceneAdapter modifySceneAdapter;
    private TextView saveScene;
    private ImageView add;
    private PopupWindow popupWindow;

    /**
     * Both are copied from the incoming MySceneBean and sent back unchanged on save; they stay
     * null when there is no sceneData extra.
     */
    private String sceneId, sceneName;
    /**
     * Built around the adapter in findView and used by the long-click callback to start drags by
     * hand.
     */
    private ItemTouchHelper itemTouchHelper;
    private AlertDialog addDelayDialog;//添加延时对话框
    private LoopView addHourView,hourView, miniteView;//选择时间
    private TextView addDelay;
    private LinearLayout emptyView;//空值视图

    /*初始化界面布局*/
    @Override
    protected void findView(View view) {
        super.findView(view);
        // Registration here pairs with the unregister in onDestroy, so any SceneContentBean posted
        // after this point reaches handEventBus.
        EventBus.getDefault().register(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.modifyRecScene_recyclerView);
        saveScene = (TextView) view.findViewById(R.id.modifyRecScene_saveScene);
        emptyView = (LinearLayout) view.findViewById(R.id.modifyRecScene_emptyView);
        recyclerView.setHasFixedSize(true);
        modifySceneAdapter = new ModifySceneAdapter(R.layout.item_add_scene, sceneList);
        recyclerView.setAdapter(modifySceneAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        //为RecyclerView设置拖动事件
        itemTouchHelper = new ItemTouchHelper(new MyItemTouchCallback(modifySceneAdapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_modify_rec_scene;
    }

    @Override
    protected void initListener() {
        saveScene.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // initData relies on findView having already created the adapter and views. Only a
        // non-empty step list hides the empty view and shows the save button; otherwise both keep
        // their layout defaults.
        Intent intent = getIntent();
        if (intent != null) {
            MySceneBean sceneData = (MySceneBean) intent.getSerializableExtra("sceneData");
            if (sceneData != null) {
                sceneId = sceneData.getScene_id();
                sceneName = sceneData.getScene_name();
                sceneList = sceneData.getScene_content();
                if (sceneList != null && sceneList.size() > 0) {
                    modifySceneAdapter.addData(sceneList);
                    emptyView.setVisibility(View.GONE);
                    saveScene.setVisibility(View.VISIBLE);
                }
            }
        }
        modifySceneAdapter.setOnMyClickListener(new ModifySceneAdapter.OnMyClickListener() {
            @Override
            public void onLongClick(int position, View view, MySceneBean.SceneContentBean modifyScene) {
                // The position check keeps a stale index from reaching startDrag with the pressed
                // row's holder.
                if (position < modifySceneAdapter.getData().size()) {
                    itemTouchHelper.startDrag(recyclerView.getChildViewHolder(view));
                }
            }

            @Override
            public void onItemChildClic(int position, View view, MySceneBean.SceneContentBean modifyScene) {
                // Removes the step by adapter position; the save button and the empty view are
                // left as they are.
                modifySceneAdapter.remove(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One listener serves the save button, both popup entries, the toolbar's back and add
        // icons, and the delay dialog's cancel button. The dialog's confirm button has its own
        // listener.
        switch (v.getId()) {
            case R.id.modifyRecScene_saveScene:
                modifyScene();
                break;
            case R.id.popScene_addAction://添加动作
                if(popupWindow != null){
                    popupWindow.dismiss();
                }
                // Opens DevicesActivity with intention "action". This activity stays registered on
                // EventBus while it is in the back stack, so a SceneContentBean posted meanwhile
                // is still delivered to handEventBus.
                Intent intent = new Intent(this,DevicesActivity.class);
                intent.putExtra("intention","action");
                startActivity(intent);
                break;
            case R.id.popScene_addDelay://添加延时
                if(popupWindow != null){
                    popupWindow.dismiss();
                }
                createAddDelayDialog();
                break;
            case R.id.mainToolbar_rightIcon://添加功能
                showPopWindow(add);
                break;
            case R.id.mainToolbar_back://返回按钮
                finish();
                break;
            case R.id.dialogAddDelay_cancel://取消按钮
                if(addDelayDialog != null){
                    addDelayDialog.dismiss();
                }
                break;
        }
    }

    /*修改情景*/
    private void modifyScene() {
        // The progress dialog is hidden again in both onNext and onError.
        showProgressDialog();
        // The request body is assembled inside the Observable, so with subscribeOn(io) it is built
        // on an IO thread. The user id comes from the application's phone value, and the content
        // is the adapter's current, possibly reordered, list.
        Observable.create(new ObservableOnSubscribe<SceneModifyInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<SceneModifyInfo> emitter) throws Exception {
                SceneModifyInfo sceneModifyInfo = new SceneModifyInfo();
                SceneModifyInfo.DataBean dataBean = new SceneModifyInfo.DataBean();
                dataBean.setUser_id(((BaseApplication) getApplicationContext()).getPhone());
                MySceneBean sceneBean = new MySceneBean();
                sceneBean.setScene_id(sceneId);
                sceneBean.setScene_name(sceneName);
                sceneBean.setScene_content(modifySceneAdapter.getData());
                dataBean.setScene(sceneBean);
                sceneModifyInfo.setData(dataBean);
                emitter.onNext(sceneModifyInfo);
            }
        }).flatMap(new Function<SceneModifyInfo, ObservableSource<SceneModify>>() {
            @Override
            public ObservableSource<SceneModify> apply(@NonNull SceneModifyInfo sceneModifyInfo) throws Exception {
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class)
                        .modifyScene(((BaseApplication) getApplicationContext()).getToken(), sceneModifyInfo);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SceneModify>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // The disposable is registered with the base activity and removed again on
                        // the first result or error.
                        disposable = d;
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(@NonNull SceneModify sceneModify) {
                        removeDisposable(disposable);
                        // Code 200 means the scene was saved: the new content is broadcast as a
                        // RecSceneModel and the screen closes. Code 401 hands off to resetLogin,
                        // and any other code shows a failure toast. A null response skips all
                        // three branches and only hides the progress dialog.
                        if (sceneModify != null) {
                            if (sceneModify.getCode() == 200) {
                                CommonUtil.showToast(getApplicationContext(), R.string.modify_scene_success);
                                RecSceneModel recSceneData = new RecSceneModel();
                                recSceneData.setScenesBean(modifySceneAdapter.getData());
                                EventBus.getDefault().post(recSceneData);
                                finish();
                            } else if (sceneModify.getCode() == 401) {
                                resetLogin(ModifyRecSceneActivity.this);
                            }else {
                                CommonUtil.showToast(getApplicationContext(), R.string.modify_scene_failed);
                            }
                        }
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Any failure, whether network or parsing, ends with the no-network toast.
                        removeDisposable(disposable);
                        hideProgressDialog();
                        CommonUtil.showToast(getApplicationContext(), R.string.no_net_info);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /** 创建添加延时等待时间的对话框 */
    private void createAddDelayDialog(){
        // The dialog and its three wheels are built once and reused on later opens; only the
        // selected positions are reset below.
        if(addDelayDialog == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_1);
            View view = View.inflate(this, R.layout.dialog_add_delay, null);
            final TextView confirmView = (TextView) view.findViewById(R.id.dialogAddDelay_confirm);
            TextView cancelView = (TextView) view.findViewById(R.id.dialogAddDelay_cancel);
            addHourView = (LoopView) view.findViewById(R.id.dialogAddDelay_addHour);
            hourView = (LoopView) view.findViewById(R.id.dialogAddDelay_hour);
            miniteView = (LoopView) view.findViewById(R.id.dialogAddDelay_min);
            addHourView.setTimeType(getString(R.string.hour_2));
            miniteView.setTimeType(getString(R.string.second));
            cancelView.setOnClickListener(this);
            builder.setView(view);
            addDelayDialog = builder.create();
            // The first wheel takes its items from getBirthMonthList, and the other two share
            // getBirthDay31List. setNotLoop is called on all three wheels.
            final List<String> listDay = DatePackerUtil.getBirthDay31List();
            final List<String> hourDay = DatePackerUtil.getBirthMonthList();
            //初始化数据
            Calendar ca = Calendar.getInstance();//获取当前日期
            // The current hour, minute and second set the wheels' first positions. Every call then
            // ends by moving all three wheels to item 10.
            int hour = ca.get(Calendar.HOUR_OF_DAY);
            int minute = ca.get(Calendar.MINUTE) % 60;
            int second = ca.get(Calendar.SECOND);
            addHourView.setList(hourDay);
            addHourView.setNotLoop();
            addHourView.setCurrentItem(hour <= 0 ? 0 : hour);
            hourView.setList(listDay);
            hourView.setNotLoop();
            hourView.setCurrentItem(minute <= 0 ? 0 : minute);
            miniteView.setList(listDay);
            miniteView.setNotLoop();
            miniteView.setCurrentItem(second <= 0 ? 0 : second);
            addHourView.setListener(new LoopListener() {
                @Override
                public void onItemSelect(int item) {
                    // Each wheel listener stores the selected text in one of the selectHour, month
                    // and day fields, falling back to "00" for an empty item. The confirm handler
                    // parses these three fields.
                    String result = hourDay.get(item);
                    if (TextUtils.isEmpty(result)) {
                        selectHour = "00";
                    } else {
                        selectHour = result;
                    }
                }
            });
            hourView.setListener(new LoopListener() {
                @Override
                public void onItemSelect(int item) {
                    String result = listDay.get(item);
                    if (TextUtils.isEmpty(result)) {
                        month = "00";
                    } else {
                        month = result;
                    }
                }
            });
            miniteView.setListener(new LoopListener() {
                @Override
                public void onItemSelect(int item) {
                    String result = listDay.get(item);
                    if (TextUtils.isEmpty(result)) {
                        day = "00";
                    } else {
                        day = result;
                    }
                }
            });
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(addDelayDialog != null){
                        addDelayDialog.dismiss();
                    }
                    //选择的时间值
                    int hour = Integer.valueOf(selectHour);
                    int day = Integer.valueOf(month);
                    int minute = Integer.valueOf(ModifyRecSceneActivity.this.day);
                    float wholeMinute = hour * 60 + day + minute/60f;
                    MySceneBean.SceneContentBean sceneContentBean = new MySceneBean.SceneContentBean();
                    sceneContentBean.setOp_type("delay");
                    // The label lists only the non-zero parts with their unit strings. If all
                    // three parts are zero, time_info1 is used instead, and time_info2 is appended
                    // in every case.
                    StringBuilder builder = new StringBuilder();
                    if(hour > 0){
                        builder.append(hour + getString(R.string.hour_info1));
                    }
                    if(day > 0){
                        builder.append(day+getString(R.string.minite_info1));
                    }
                    if(minute > 0){
                        builder.append(minute+getString(R.string.second_info1));
                    }
                    if(TextUtils.isEmpty(builder.toString())){
                        builder.append(getString(R.string.time_info1));
                    }
                    sceneContentBean.setItemName(builder.append(getString(R.string.time_info2)).toString());
                    CommonUtil.println("haha345dfdf   delay:  " + wholeMinute);
                    sceneContentBean.setTime(wholeMinute+"");
                    // Posting on the default EventBus reaches this activity's own handEventBus,
                    // which appends the delay step to the list.
                    EventBus.getDefault().post(sceneContentBean);
                }
            });
        }
        Calendar ca = Calendar.getInstance();
        int minute = ca.get(Calendar.MINUTE) % 60;
        int second = ca.get(Calendar.SECOND);
        // Each time the dialog opens, all three wheels start at item 10, replacing the positions
        // set when the dialog was built.
        hourView.setCurrentItem(10);
        addHourView.setCurrentItem(10);
        miniteView.setCurrentItem(10);
        addDelayDialog.show();
    }
    /**
     * Hold the text last picked on the three delay wheels; only the wheel listeners set them.
     */
    private String selectHour,month,day;//所选择的时间

    /* 显示添加 */
    public void showPopWindow(View v) {
        // The popup is inflated once and reused. A transparent background, together with the
        // outside-touchable and focusable settings, lets a tap outside dismiss it. Its height is
        // fixed at 91dp, and it is shown 9dp below the anchor.
        if (popupWindow == null) {
            View popView = View.inflate(this, R.layout.pop_scene_add, null);
            TextView addAction = (TextView) popView.findViewById(R.id.popScene_addAction);
            addDelay = (TextView) popView.findViewById(R.id.popScene_addDelay);
            addAction.setOnClickListener(this);
            addDelay.setOnClickListener(this);
            popupWindow = new PopupWindow(popView);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(DisplayUtil.dip2px(getApplicationContext(), 91));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));//绘制背景
            popupWindow.update();
        }
        popupWindow.showAsDropDown(v, 0, DisplayUtil.dip2px(getApplicationContext(), 9));
    }

    /**接收动作事件*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEventBus(MySceneBean.SceneContentBean sceneContentBean){
        // Null events are ignored. Each non-null step is appended at the end, the empty view is
        // hidden and the save button is shown.
        if(sceneContentBean != null){
            modifySceneAdapter.addData(sceneContentBean);
            emptyView.setVisibility(View.GONE);
            saveScene.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void getToolbarView(View view) {
        super.getToolbarView(view);
        ImageView back = (ImageView) view.findViewById(R.id.mainToolbar_back);
        TextView title = (TextView) view.findViewById(R.id.mainToolbar_title);
        // The add icon is kept in a field because onClick anchors the popup to it.
        add = (ImageView) view.findViewById(R.id.mainToolbar_rightIcon);
        title.setText(R.string.modify_scene);
        title.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        add.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        add.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops further events from reaching the destroyed screen.
        EventBus.getDefault().unregister(this);
    }
}
