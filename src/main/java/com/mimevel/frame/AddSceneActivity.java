/*
 * Builds an ordered list of scene steps, lets the user reorder or delete them, then names the
 * scene and uploads it. Steps arrive as SceneContentBean events through EventBus: this activity
 * registers in findView, unregisters in onDestroy, and appends each event in handEventBus. One
 * source of events is the delay dialog, which turns three wheel picks into a "delay" step measured
 * in minutes. Saving opens a name dialog. Confirming builds a SceneCreateInfo from the user's
 * phone, the name and the adapter's current items, then sends it with the token on an IO thread.
 * The response is handled on the main thread, and code 200 posts "addSceneSuccess" and finishes.
 */
package com.mimevel.frame;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mimevel.BaseActivity;
import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.adapter.AddSceneAdapter;
import com.mimevel.apiInfo.SceneCreateInfo;
import com.mimevel.common.MyItemTouchCallback;
import com.mimevel.entity.MySceneBean;
import com.mimevel.entity.SceneCreate;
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

public class AddSceneActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private AddSceneAdapter addSceneAdapter;
    private TextView saveScene;
    private LinearLayout emptyView;
    private ItemTouchHelper itemTouchHelper;
    private AlertDialog sceneDialog;
    private EditText inputSceneName;
    private PopupWindow popupWindow;
    private TextView addDelay;
    private AlertDialog addDelayDialog;
    private LoopView addHourView, miniteView, hourView;
    /**
     * Last values picked on the delay wheels: selectHour comes from addHourView and holds hours,
     * month comes from hourView and holds minutes, and day comes from miniteView and holds
     * seconds. They are set only in the wheels' onItemSelect callbacks.
     */
    private String selectHour;
    private String month;
    private String day;
    /**
     * Backing list handed to the adapter. Drags, removals and addData all change what
     * addSceneAdapter.getData() returns, and that list is uploaded as the scene content.
     */
    private List<MySceneBean.SceneContentBean> sceneList = new ArrayList();
    private ImageView add;

    @Override
    protected int bindLayout() {
        return R.layout.activity_add_scene;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        // Registration happens here, before any step event can arrive; onDestroy undoes it.
        EventBus.getDefault().register(this);
        recyclerView = view.findViewById(R.id.addScene_recyclerView);
        saveScene = view.findViewById(R.id.addScene_saveScene);
        emptyView = view.findViewById(R.id.addScene_emptyView);
        recyclerView.setHasFixedSize(true);
        addSceneAdapter = new AddSceneAdapter(R.layout.item_add_scene, sceneList);
        recyclerView.setAdapter(addSceneAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // Drag support for reordering; a drag is started manually from the long-press callback in
        // initData.
        itemTouchHelper = new ItemTouchHelper(new MyItemTouchCallback(addSceneAdapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void initListener() {
        saveScene.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        addSceneAdapter.setOnMyClickListener(new AddSceneAdapter.OnMyClickListener() {
            @Override
            public void onLongClick(int pos, View child, MySceneBean.SceneContentBean item) {
                // The drag needs the ViewHolder of the pressed child view, which is looked up from
                // the RecyclerView.
                itemTouchHelper.startDrag(recyclerView.getChildViewHolder(child));
            }

            @Override
            public void onItemChildClic(int pos, View child, MySceneBean.SceneContentBean item) {
                // Removing the last step swaps the save button for the empty view; handEventBus
                // swaps them back when a step is added.
                addSceneAdapter.remove(pos);
                if (addSceneAdapter.getData().size() < 1) {
                    saveScene.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back and right-icon ids are wired up in getToolbarView, and the dialog and popup
            // ids are wired in the dialog and popup builders, so this one switch handles every
            // view.
            case R.id.mainToolbar_back:
                finish();
                break;
            case R.id.addScene_saveScene:
                // The name dialog is built once and reused; its dismiss listener clears the text,
                // so each opening starts empty.
                if (sceneDialog == null) {
                    createSceneDialog();
                }
                sceneDialog.show();
                break;
            case R.id.dialogAddScene_cancel:
                if (sceneDialog != null && sceneDialog.isShowing()) {
                    sceneDialog.dismiss();
                }
                break;
            case R.id.dialogAddScene_confirm:
                // A name that is blank after trimming only shows a toast and returns, leaving the
                // dialog open for another try.
                if (TextUtils.isEmpty(inputSceneName.getText().toString().trim())) {
                    CommonUtil.showToast(getApplicationContext(), R.string.input_scene_name);
                    return;
                }
                addScene(inputSceneName.getText().toString().trim());
                break;
            case R.id.mainToolbar_rightIcon:
                // The popup is anchored to the toolbar's right icon, which getToolbarView stores
                // in add.
                showPopWindow(add);
                break;
            case R.id.popScene_addDelay:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                createAddDelayDialog();
                break;
            case R.id.popScene_addAction:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Action steps are chosen in DevicesActivity; the "intention" extra is set to
                // "action".
                Intent intent = new Intent(AddSceneActivity.this, DevicesActivity.class);
                intent.putExtra("intention", "action");
                startActivity(intent);
                break;
            case R.id.dialogAddDelay_cancel:
                if (addDelayDialog != null) {
                    addDelayDialog.dismiss();
                }
                break;
        }
    }

    /**
     * Dismisses the name dialog, which also clears its text, then shows progress until onNext or
     * onError hides it.
     */
    private void addScene(String mySceneName) {
        if (sceneDialog != null && sceneDialog.isShowing()) {
            sceneDialog.dismiss();
        }
        showProgressDialog();
        // Emits a single request body built from the current adapter items, so the dragged order
        // is what gets uploaded.
        Observable.create(new ObservableOnSubscribe<SceneCreateInfo>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<SceneCreateInfo> e) throws Exception {
                SceneCreateInfo sceneCreateInfo = new SceneCreateInfo();
                SceneCreateInfo.DataBean dataBean = new SceneCreateInfo.DataBean();
                dataBean.setUser_id(((BaseApplication) getApplicationContext()).getPhone());
                MySceneBean mySceneBean = new MySceneBean();
                mySceneBean.setScene_name(mySceneName);
                mySceneBean.setScene_content(addSceneAdapter.getData());
                dataBean.setScene(mySceneBean);
                sceneCreateInfo.setData(dataBean);
                e.onNext(sceneCreateInfo);
            }
        }).flatMap(new Function<SceneCreateInfo, ObservableSource<SceneCreate>>() {
            @Override
            public ObservableSource<SceneCreate> apply(@io.reactivex.annotations.NonNull SceneCreateInfo sceneCreateInfo) throws Exception {
                // The body is passed on to the createScene call, with the application's token sent
                // alongside it.
                return RetrofitManager.Companion.getInstance()
                        .createRequest(RequestApi.class)
                        .createScene(((BaseApplication) getApplicationContext()).getToken(), sceneCreateInfo);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SceneCreate>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                        disposable = d;
                        // The subscription is given to addDisposable and is removed again in both
                        // onNext and onError.
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull SceneCreate sceneCreate) {
                        removeDisposable(disposable);
                        hideProgressDialog();
                        // A null response only hides the progress dialog. Code 200 reports success
                        // and closes the screen, 401 goes to resetLogin, and any other code shows
                        // a failure toast.
                        if (sceneCreate != null) {
                            if (sceneCreate.getCode() == 200) {
                                CommonUtil.showToast(getApplicationContext(), R.string.add_scene_success);
                                EventBus.getDefault().post("addSceneSuccess");
                                finish();
                            } else if (sceneCreate.getCode() == 401) {
                                resetLogin(AddSceneActivity.this);
                            } else {
                                CommonUtil.showToast(getApplicationContext(), R.string.add_scene_failed);
                            }
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        removeDisposable(disposable);
                        hideProgressDialog();
                        // Every stream error, network or otherwise, shows the same no-network
                        // toast.
                        CommonUtil.showToast(getApplicationContext(), R.string.no_net_info);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Builds the name dialog and routes its confirm and cancel clicks to onClick. It must run
     * before sceneDialog.show(), which onClick guarantees.
     */
    public void createSceneDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddSceneActivity.this, R.style.dialog_1);
        View view = View.inflate(AddSceneActivity.this, R.layout.dialog_add_scene, null);
        inputSceneName = (EditText) view.findViewById(R.id.dialogAddScene_pwd);
        TextView confirmView = (TextView) view.findViewById(R.id.dialogAddScene_confirm);
        TextView cancelView = (TextView) view.findViewById(R.id.dialogAddScene_cancel);
        confirmView.setOnClickListener(AddSceneActivity.this);
        cancelView.setOnClickListener(AddSceneActivity.this);
        builder.setView(view);
        sceneDialog = builder.create();
        sceneDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                inputSceneName.setText("");
            }
        });
    }

    /**
     * The dialog and its wheel listeners are built on the first call only; later calls just reset
     * the wheel positions and show it again.
     */
    private void createAddDelayDialog() {
        if (addDelayDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AddSceneActivity.this, R.style.dialog_1);
            View view = View.inflate(AddSceneActivity.this, R.layout.dialog_add_delay, null);
            TextView confirmView = (TextView) view.findViewById(R.id.dialogAddDelay_confirm);
            TextView cancelView = (TextView) view.findViewById(R.id.dialogAddDelay_cancel);
            addHourView = (LoopView) view.findViewById(R.id.dialogAddDelay_addHour);
            hourView = (LoopView) view.findViewById(R.id.dialogAddDelay_hour);
            miniteView = (LoopView) view.findViewById(R.id.dialogAddDelay_min);
            // Only addHourView and miniteView get a time-type label; hourView has none.
            addHourView.setTimeType(getString(R.string.hour_2));
            miniteView.setTimeType(getString(R.string.second));
            cancelView.setOnClickListener(AddSceneActivity.this);
            builder.setView(view);
            addDelayDialog = builder.create();
            // hourView and miniteView share the 31-entry list from getBirthDay31List, while
            // addHourView uses getBirthMonthList.
            final List listDay = DatePackerUtil.getBirthDay31List();
            List hourDay = DatePackerUtil.getBirthMonthList();
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int m = calendar.get(Calendar.MINUTE);
            int minute = m % 60;
            int second = calendar.get(Calendar.SECOND);

            addHourView.setList(hourDay);
            addHourView.setNotLoop();
            // These clock-based starting positions apply only until the first show, because the
            // reset further down overrides them.
            addHourView.setCurrentItem(hour <= 0 ? 0 : hour);
            hourView.setList(listDay);
            hourView.setNotLoop();
            hourView.setCurrentItem(minute <= 0 ? 0 : minute);
            miniteView.setList(listDay);
            miniteView.setNotLoop();
            miniteView.setCurrentItem(second <= 0 ? 0 : second);

            addHourView.setListener(new LoopListener() {
                @Override
                public void onItemSelect(int index) {
                    String day = (String) hourDay.get(index);
                    // An empty picked item stores "00"; otherwise the picked item is kept.
                    if (TextUtils.isEmpty(day)) {
                        selectHour = "00";
                    } else {
                        selectHour = day;
                    }
                }
            });
            hourView.setListener(new LoopListener() {
                @Override
                public void onItemSelect(int index) {
                    String day = (String) listDay.get(index);
                    // Same rule as the hour wheel: an empty picked item becomes "00".
                    if (TextUtils.isEmpty(day)) {
                        month = "00";
                    } else {
                        month = day;
                    }
                }
            });
            // Same rule for the seconds wheel. The field is written through AddSceneActivity.this
            // because the local name day hides it.
            miniteView.setListener(new LoopListener() {
                @Override
                public void onItemSelect(int index) {
                    String day = (String) listDay.get(index);
                    if (TextUtils.isEmpty(day)) {
                        AddSceneActivity.this.day = "00";
                    } else {
                        AddSceneActivity.this.day = day;
                    }
                }
            });
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addDelayDialog != null) {
                        addDelayDialog.dismiss();
                    }
                    // The three strings last picked on the wheels are parsed as hours, minutes and
                    // seconds.
                    int hour = Integer.valueOf(selectHour);
                    int minute = Integer.valueOf(month);
                    int second = Integer.valueOf(day);
                    // delay expressed in minutes
                    float m = hour * 60 + minute + second / 60f;
                    MySceneBean.SceneContentBean sceneContentBean = new MySceneBean.SceneContentBean();
                    sceneContentBean.setOp_type("delay");
                    StringBuilder builder = new StringBuilder();
                    // The label includes only the non-zero parts. For example, 0 h, 5 min, 0 s
                    // gives "5" plus minite_info1 plus time_info2, and all zeros gives time_info1
                    // plus time_info2.
                    if (hour > 0) {
                        builder.append(hour + getString(R.string.hour_info1));
                    }
                    if (minute > 0) {
                        builder.append(minute + getString(R.string.minite_info1));
                    }
                    if (second > 0) {
                        builder.append(second + getString(R.string.second_info1));
                    }
                    if (TextUtils.isEmpty(builder.toString())) {
                        builder.append(getString(R.string.time_info1));
                    }
                    builder.append(getString(R.string.time_info2));
                    sceneContentBean.setItemName(builder.toString());
                    CommonUtil.println("haha345dfdf   delay:  " + m);
                    // The time is stored as the float's string form, for example "90.75".
                    sceneContentBean.setTime(String.valueOf(m));
                    // Posting the step comes back to this activity's handEventBus, which appends
                    // it to the end of the list.
                    EventBus.getDefault().post(sceneContentBean);
                }
            });
        }
        Calendar calendar = Calendar.getInstance();
        int m = calendar.get(Calendar.MINUTE);
        int minute = m % 60;
        int second = calendar.get(Calendar.SECOND);

        // Every time the dialog is shown, each of the three wheels is reset to item index 10.
        addHourView.setCurrentItem(10);
        hourView.setCurrentItem(10);
        miniteView.setCurrentItem(10);
        addDelayDialog.show();
    }

    /**
     * The popup is built once and then reused. It is 91 dp tall and drops 9 dp below the anchor.
     */
    public void showPopWindow(View parent) {
        if (popupWindow == null) {
            View view = View.inflate(AddSceneActivity.this, R.layout.pop_scene_add, null);
            TextView addAction = view.findViewById(R.id.popScene_addAction);
            addDelay = view.findViewById(R.id.popScene_addDelay);
            addAction.setOnClickListener(AddSceneActivity.this);
            addDelay.setOnClickListener(AddSceneActivity.this);
            popupWindow = new PopupWindow(view);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(DisplayUtil.dip2px(getApplicationContext(), 91));
            // Outside-touchable, focusable and with a transparent background, so a touch outside
            // closes it.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.update();
        }
        popupWindow.showAsDropDown(parent, 0, DisplayUtil.dip2px(getApplicationContext(), 9));
    }

    /**
     * Runs on the main thread whatever thread posted the event. A non-null step is appended, the
     * empty view is hidden and the save button is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEventBus(MySceneBean.SceneContentBean item) {
        if (item != null) {
            addSceneAdapter.addData(item);
            emptyView.setVisibility(View.GONE);
            saveScene.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the title, back and add icons and routes their clicks to onClick; it also stores the
     * add icon as the popup anchor.
     */
    @Override
    protected void getToolbarView(View toolbar) {
        super.getToolbarView(toolbar);
        ImageView back = toolbar.findViewById(R.id.mainToolbar_back);
        TextView title = toolbar.findViewById(R.id.mainToolbar_title);
        add = toolbar.findViewById(R.id.mainToolbar_rightIcon);
        title.setText(R.string.add_scene);
        title.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        add.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        add.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
