/*
 * Lets the user edit an existing scene's ordered list of steps and save it to the server. The
 * scene arrives as a serialized MySceneBean in the "sceneData" extra, and its steps fill a
 * RecyclerView where a long press starts a drag and a child click removes a row. handEventBus
 * appends any SceneContentBean posted on the EventBus, such as the "delay" step built by the
 * dialog behind the toolbar's add icon. Saving builds a SceneModifyInfo from the kept scene id and
 * name plus the adapter's current rows, sends it through Retrofit on an IO thread and, on code
 * 200, posts the rebuilt scene and finishes. The EventBus registration made in findView is undone
 * in onDestroy.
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

public class ModifySceneActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private ModifySceneAdapter modifySceneAdapter;
    /**
     * Starts empty so the size check in initData still works when no scene extra is passed.
     */
    private List<MySceneBean.SceneContentBean> sceneList = new ArrayList<>();
    private ImageView add;
    private PopupWindow popupWindow;
    private TextView addDelay;
    private AlertDialog addDelayDialog;
    /**
     * Wheels of the delay dialog. The values picked on the first, second and third wheel go into
     * selectHour, month and day, and on confirm these are parsed as hours, minutes and seconds.
     */
    private LoopView addHourView, hourView, miniteView;
    private String selectHour, month, day;
    private TextView saveScene;
    private LinearLayout emptyView;
    /**
     * Rebuilt on each save and posted after a 200 reply; it is written on the IO thread and read
     * later on the main thread.
     */
    private MySceneBean scenesBean;
    /**
     * Kept from the incoming scene so the save request targets the same scene id and name.
     */
    private String sceneId, sceneName;
    /**
     * Created in findView and used by the long-press callback set in initData to start drags.
     */
    private ItemTouchHelper itemTouchHelper;

    @Override
    protected int bindLayout() {
        return R.layout.activity_modify_scene;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        // Registered here so posted steps reach handEventBus; paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        recyclerView = view.findViewById(R.id.modifyScene_recyclerView);
        saveScene = view.findViewById(R.id.modifyScene_saveScene);
        emptyView = view.findViewById(R.id.modifyScene_emptyView);
        recyclerView.setHasFixedSize(true);
        modifySceneAdapter = new ModifySceneAdapter(R.layout.item_add_scene, sceneList);
        recyclerView.setAdapter(modifySceneAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        //添加拖拽、滑动功能
        itemTouchHelper = new ItemTouchHelper(new MyItemTouchCallback(modifySceneAdapter));
        // Attaching hooks the callback's drag and swipe handling into this list's touch events.
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void initListener() {
        saveScene.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // If the extra is missing, sceneId, sceneName and sceneList stay unset or empty, so
            // the empty view stays shown and the save button stays hidden.
            MySceneBean sceneBean = (MySceneBean) intent.getSerializableExtra("sceneData");
            if (sceneBean != null) {
                sceneId = sceneBean.getScene_id();
                sceneName = sceneBean.getScene_name();
                sceneList = sceneBean.getScene_content();
                modifySceneAdapter.addData(sceneList);
            }
            // The empty view and save button are switched only when rows exist; an empty scene
            // keeps the layout's default state.
            if (sceneList.size() > 0) {
                emptyView.setVisibility(View.GONE);
                saveScene.setVisibility(View.VISIBLE);
            }
        }

        modifySceneAdapter.setOnMyClickListener(new ModifySceneAdapter.OnMyClickListener() {
            @Override
            public void onLongClick(int position, View view, MySceneBean.SceneContentBean data) {
                // Checks the position against the adapter's current rows before asking
                // ItemTouchHelper to drag that row's view holder.
                if (position < modifySceneAdapter.getData().size()) {
                    //拖拽操作
                    itemTouchHelper.startDrag(recyclerView.getChildViewHolder(view));
                }
            }

            @Override
            public void onItemChildClic(int position, View view, MySceneBean.SceneContentBean data) {
                // Removal changes only the adapter's data; the save request reads the adapter, so
                // removed rows are not sent.
                modifySceneAdapter.remove(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mainToolbar_back:
                finish();
                break;
            case R.id.mainToolbar_rightIcon:
                // The anchor `add` is assigned in getToolbarView, which wires this click listener.
                showPopWindow(add);
                break;
            case R.id.popScene_addAction:
                // The popup items close the popup first so it does not stay over the next screen
                // or dialog.
                if (popupWindow != null)
                    popupWindow.dismiss();
                Intent intent = new Intent(this, DevicesActivity.class);
                // The "intention" extra set to "action" tells DevicesActivity why it was opened.
                intent.putExtra("intention", "action");
                startActivity(intent);
                break;
            case R.id.popScene_addDelay:
                if (popupWindow != null)
                    popupWindow.dismiss();
                createAddDelayDialog();
                break;
            case R.id.dialogAddDelay_cancel:
                if (addDelayDialog != null)
                    addDelayDialog.dismiss();
                break;
            case R.id.modifyScene_saveScene:
                modifyScene();
                break;
        }
    }

    /**
     * Builds and sends the save request. The reply is code-checked: 200 reports success, posts the
     * scene and closes the screen, 401 goes to resetLogin, and any other code shows a failure
     * toast.
     */
    private void modifyScene() {
        Observable.create(new ObservableOnSubscribe<SceneModifyInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<SceneModifyInfo> e) throws Exception {
                SceneModifyInfo sceneModifyInfo = new SceneModifyInfo();
                SceneModifyInfo.DataBean dataBean = new SceneModifyInfo.DataBean();
                // The user id sent is the phone number held by the application object.
                String phoneNum = ((BaseApplication) getApplicationContext()).getPhone();
                dataBean.setUser_id(phoneNum);
                scenesBean = new MySceneBean();
                scenesBean.setScene_id(sceneId);
                scenesBean.setScene_name(sceneName);
                // Rows come from the adapter, not sceneList, so drags, removals and added delay
                // steps are sent in their current order.
                scenesBean.setScene_content(modifySceneAdapter.getData());
                dataBean.setScene(scenesBean);
                sceneModifyInfo.setData(dataBean);
                // Emits one value; the flatMap turns it into a single network call.
                e.onNext(sceneModifyInfo);
            }
        }).flatMap(new Function<SceneModifyInfo, ObservableSource<SceneModify>>() {
            @Override
            public ObservableSource<SceneModify> apply(@NonNull SceneModifyInfo sceneModifyInfo) throws Exception {
                String token = ((BaseApplication) getApplicationContext()).getToken();
                // The token read from the application goes along with the body to
                // RequestApi.modifyScene.
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).modifyScene(token, sceneModifyInfo);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SceneModify>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                // Handed to the activity's disposable tracking, and removed again in onNext or
                // onError.
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull SceneModify sceneModify) {
                removeDisposable(disposable);
                hideProgressDialog();
                // A null reply ends here without any toast.
                if (sceneModify != null) {
                    if (sceneModify.getCode() == 200) {
                        CommonUtil.showToast(getApplicationContext(), R.string.modify_scene_success);
                        // Posted before finish so other subscribers receive the new content as
                        // this screen closes.
                        EventBus.getDefault().post(scenesBean);
                        finish();
                    } else if (sceneModify.getCode() == 401) {
                        resetLogin(ModifySceneActivity.this);
                    } else {
                        CommonUtil.showToast(getApplicationContext(), R.string.modify_scene_failed);
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                removeDisposable(disposable);
                hideProgressDialog();
                // Any transport or parsing error shows the no-network toast; no error code is
                // checked here.
                CommonUtil.showToast(getApplicationContext(), R.string.no_net_info);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Builds the dialog only on the first call and reuses it afterwards. Every call then resets
     * all three wheels to item 10 and shows the dialog.
     */
    private void createAddDelayDialog() {
        if (addDelayDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_1);
            final View dialogView = View.inflate(this, R.layout.dialog_add_delay, null);
            TextView confirm = dialogView.findViewById(R.id.dialogAddDelay_confirm);
            TextView cancel = dialogView.findViewById(R.id.dialogAddDelay_cancel);
            addHourView = dialogView.findViewById(R.id.dialogAddDelay_addHour);
            hourView = dialogView.findViewById(R.id.dialogAddDelay_hour);
            miniteView = dialogView.findViewById(R.id.dialogAddDelay_min);
            addHourView.setTimeType(getString(R.string.hour_2));
            miniteView.setTimeType(getString(R.string.second));
            cancel.setOnClickListener(this);
            builder.setView(dialogView);
            addDelayDialog = builder.create();
            // The first wheel shows minDay while the other two share hourDay; each listener reads
            // from the same list its wheel shows.
            final List<String> hourDay = DatePackerUtil.getBirthDay31List();
            final List<String> minDay = DatePackerUtil.getBirthMonthList();
            Calendar calendar = Calendar.getInstance();
            // Initial positions come from the clock's hour of day, minute and second, with values
            // at or below zero set to item 0. They are replaced by item 10 at the end of every
            // call.
            int hours = calendar.get(Calendar.HOUR_OF_DAY);
            int minutes = calendar.get(Calendar.MINUTE) % 60;
            int seconds = calendar.get(Calendar.SECOND);
            addHourView.setList(minDay);
            addHourView.setNotLoop();
            addHourView.setCurrentItem(hours <= 0 ? 0 : hours);
            hourView.setList(hourDay);
            hourView.setNotLoop();
            hourView.setCurrentItem(minutes <= 0 ? 0 : minutes);
            miniteView.setList(hourDay);
            miniteView.setNotLoop();
            miniteView.setCurrentItem(seconds <= 0 ? 0 : seconds);
            addHourView.setListener(new LoopListener() {
                @Override
                public void onItemSelect(int item) {
                    String select = minDay.get(item);
                    // An empty picked value stores "00"; otherwise the picked value is kept.
                    if (TextUtils.isEmpty(select)) {
                        selectHour = "00";
                    } else {
                        selectHour = select;
                    }
                }
            });
            hourView.setListener(new LoopListener() {
                @Override
                public void onItemSelect(int item) {
                    String select = hourDay.get(item);
                    // Same rule as the hour wheel.
                    if (TextUtils.isEmpty(select)) {
                        month = "00";
                    } else {
                        month = select;
                    }
                }
            });
            miniteView.setListener(new LoopListener() {
                @Override
                public void onItemSelect(int item) {
                    String select = hourDay.get(item);
                    // Same rule as the other wheels.
                    if (TextUtils.isEmpty(select)) {
                        day = "00";
                    } else {
                        day = select;
                    }
                }
            });

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (addDelayDialog != null) {
                        addDelayDialog.dismiss();
                    }
                    // Fields are set by the wheel listeners, which setCurrentItem also calls, so
                    // untouched wheels hold the items they show.
                    int hour = Integer.valueOf(selectHour);
                    int minite = Integer.valueOf(month);
                    int second = Integer.valueOf(day);
                    // Sums hour*60 + minite + second/60, so 1, 30 and 30 give 60 + 30 + 0.5 =
                    // 90.5.
                    float time = hour * 60 + minite + second / 60.0f;
                    MySceneBean.SceneContentBean item1 = new MySceneBean.SceneContentBean();
                    item1.setOp_type("delay");
                    StringBuilder stringBuilder = new StringBuilder();
                    // The label lists only the non-zero parts, in hour, minute, second order.
                    if (hour > 0) {
                        stringBuilder.append(hour + getString(R.string.hour_info1));
                    }
                    if (minite > 0) {
                        stringBuilder.append(minite + getString(R.string.minite_info1));
                    }
                    if (second > 0) {
                        stringBuilder.append(second + getString(R.string.second_info1));
                    }
                    // When all three parts are zero the label falls back to time_info1. time_info2
                    // is always appended, so 0, 5 and 0 give "5" + minite_info1 + time_info2.
                    if (TextUtils.isEmpty(stringBuilder.toString())) {
                        stringBuilder.append(getString(R.string.time_info1));
                    }
                    stringBuilder.append(getString(R.string.time_info2));
                    item1.setItemName(stringBuilder.toString());
                    CommonUtil.println("haha345dfdf   delay:  " + time);
                    // Stored as the float's string form, such as "90.5", or "5.0" for five whole
                    // units.
                    item1.setTime(time + "");
                    // Posted on the EventBus, where handEventBus appends it to the list on the
                    // main thread.
                    EventBus.getDefault().post(item1);
                }
            });
        }
        Calendar calendar = Calendar.getInstance();
        int minte = calendar.get(Calendar.MINUTE) % 60;
        int second = calendar.get(Calendar.SECOND);
        // Every opening starts from item 10 on each wheel, replacing the clock-based positions set
        // when the dialog was built.
        addHourView.setCurrentItem(10);
        hourView.setCurrentItem(10);
        miniteView.setCurrentItem(10);
        addDelayDialog.show();
    }

    /**
     * Creates the popup only on the first call, then anchors it below the given view on every
     * call.
     */
    public void showPopWindow(View view) {
        if (popupWindow == null) {
            //引入window布局
            View popView = View.inflate(this, R.layout.pop_scene_add, null);
            TextView addAction = popView.findViewById(R.id.popScene_addAction);
            addDelay = popView.findViewById(R.id.popScene_addDelay);
            addAction.setOnClickListener(this);
            addDelay.setOnClickListener(this);
            //实例化PopupWindow
            popupWindow = new PopupWindow(popView);
            //对popupwindow收回的事件监听
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            // The height is fixed at 91 dp, converted to pixels for this device.
            popupWindow.setHeight(DisplayUtil.dip2px(getApplicationContext(), 91));
            //获取焦点
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // The transparent background, together with outside-touchable and focusable, lets a
            // tap outside the popup or the back key dismiss it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.update();
        }
        //以哪个控件为基准，在该控件下面的（x,y）处显示整个popupwindow
        popupWindow.showAsDropDown(view, 0, DisplayUtil.dip2px(getApplicationContext(), 9));
    }

    /**
     * Runs on the main thread for every SceneContentBean posted while this screen is registered,
     * and null events are skipped. Each added row hides the empty view and shows the save button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEventBus(MySceneBean.SceneContentBean sceneContentBean) {
        if (sceneContentBean != null) {
            modifySceneAdapter.addData(sceneContentBean);
            emptyView.setVisibility(View.GONE);
            saveScene.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void getToolbarView(View toolbarView) {
        super.getToolbarView(toolbarView);
        ImageView back = toolbarView.findViewById(R.id.mainToolbar_back);
        TextView title = toolbarView.findViewById(R.id.mainToolbar_title);
        // Kept in a field because showPopWindow anchors the popup to this icon.
        add = toolbarView.findViewById(R.id.mainToolbar_rightIcon);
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
        // Unregistering stops later posts from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
