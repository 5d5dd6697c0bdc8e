/*
 * Shows the actions available for one device type and turns the chosen action into a scene entry,
 * which is posted on the EventBus before the screen closes. initData reads the device id, name and
 * type from the launching intent and calls getAction. getAction builds the request on an IO
 * thread, calls the action endpoint with the application token and fills the list on the main
 * thread. Rows whose exe name is not "控制" are chosen by a tap. "控制" rows are chosen when their
 * SeekBar is released, and the slider value becomes the data. Every posted entry carries the
 * device fields that initData stored.
 */
package com.mimevel.frame;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.mimevel.BaseActivity;
import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.adapter.SelectActionAdapter;
import com.mimevel.apiInfo.GetActionInfo;
import com.mimevel.entity.GetAction;
import com.mimevel.entity.MySceneBean;
import com.mimevel.net.RetrofitManager;
import com.mimevel.requestApi.RequestApi;
import com.mimevel.utils.CommonUtil;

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

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelecteActionActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    /**
     * Still null when the adapter is built in findView; onNext replaces it with the server list
     * and pushes it to the adapter with setNewData.
     */
    private List<GetAction.DataBean> actionList;
    private SelectActionAdapter actionAdapter;
    /**
     * Device identity copied from intent extras; any of them is null if its extra is missing, and
     * the values are sent unchanged in each posted entry and in the request type.
     */
    private String deviceId,deviceName,deviceType;

    @Override
    protected int bindLayout() {
        return R.layout.activity_selecte_action;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);

        recyclerView = (RecyclerView)findViewById(view,R.id.selectAction_recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // The adapter starts with actionList, which is still null here, so rows appear only after
        // getAction succeeds.
        actionAdapter = new SelectActionAdapter(R.layout.item_select_action,actionList);
        recyclerView.setAdapter(actionAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();

        // Row taps are routed through this touch listener, which acts only on rows whose exe name
        // is not "控制".
        recyclerView.addOnItemTouchListener(new MyItemOnClickListener());
        // Tapping the error view reaches onClick, which repeats the request.
        getErrorView().setOnClickListener(this);

        // Only the stop-tracking callback does any work, so a value is committed once per drag,
        // when the finger lifts, rather than on every progress step.
        actionAdapter.setOnProgressListener(new SelectActionAdapter.OnProgressListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                                // The log divides by 10F and shows a fraction, while the posted
                                // data uses integer division; progress 57 logs 5.7 but sends "5".
                                CommonUtil.println("haha345rty   :  "+ seekBar.getProgress()/10F);
                // The slider reads the item of the row that owns the SeekBar.
                RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(seekBar);
                // A SeekBar that no longer sits inside a bound row yields no holder, and the
                // release is then ignored.
                if (holder == null) {
                    return;
                }
                // The adapter position counts header views, so the header count is subtracted to
                // get the data index; with one header, adapter position 3 maps to item 2.
                GetAction.DataBean dataBean = (GetAction.DataBean) actionAdapter.getItem(holder.getAdapterPosition() - actionAdapter.getHeaderLayoutCount());
                String exeName = dataBean.getExe_name();
                // Only "控制" rows are committed from the slider; every other row is committed by a
                // tap in MyItemOnClickListener.
                if ("控制".equals(exeName)) {
                    MySceneBean.SceneContentBean sceneBean = new MySceneBean.SceneContentBean();
                    sceneBean.setOp_type("exe");
                    sceneBean.setExe_action(dataBean.getExe_action());

                    sceneBean.setExe_name(dataBean.getExe_name());
                    // Integer division drops the last digit of progress: 57 gives "5" and 9 gives
                    // "0".
                    sceneBean.setExe_data(String.valueOf(seekBar.getProgress()/10));
                    sceneBean.setExe_device_id(deviceId);
                    sceneBean.setExe_device_name(deviceName);
                    sceneBean.setDevice_type(deviceType);
                    // The entry goes to any subscriber of SceneContentBean events, and finish
                    // returns the user to the previous screen.
                    EventBus.getDefault().post(sceneBean);
                    finish();
                }
            }
        });
    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        if (intent != null){
            deviceId = intent.getStringExtra("deviceId");
            deviceName = intent.getStringExtra("deviceName");
            deviceType = intent.getStringExtra("deviceType");
        }
        // Runs even when the intent is null, and then the type sent in the request is null.
        getAction(deviceType);
    }

    private void getAction(final String deviceType) {
        // Both onNext and onError hide this dialog, so either outcome closes it.
        showProgressDialog();
        // The request body is built inside the Observable so that, with subscribeOn(io), both
        // building it and the network call in flatMap run off the main thread.
        Observable.create(new ObservableOnSubscribe<GetActionInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<GetActionInfo> e) throws Exception {
                GetActionInfo actionInfo = new GetActionInfo();
                GetActionInfo.DataBean dataBean = new GetActionInfo.DataBean();
                dataBean.setType(deviceType);
                actionInfo.setData(dataBean);
                e.onNext(actionInfo);
            }
        }).flatMap(new Function<GetActionInfo, ObservableSource<GetAction>>() {
            @Override
            public ObservableSource<GetAction> apply(@NonNull GetActionInfo actionInfo) throws Exception {

                // Each call sends the token currently held by the application together with the
                // device type.
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).getAction(((BaseApplication) getApplicationContext()).getToken(),actionInfo);
            }
        }).subscribeOn(Schedulers.io())  //在子线程中解析
                .observeOn(AndroidSchedulers.mainThread())   //在主线程中更新UI
                .subscribe(new Observer<GetAction>() {
                    private Disposable disposable;
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // The subscription is registered with the host so it can be disposed with
                        // the screen; it is removed again on the first result or on error.
                        disposable = d;
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(@NonNull GetAction getAction) {
                        removeDisposable(disposable);
                        hideProgressDialog();
                        if (getAction != null){
                            // Code 200 with a non-empty list shows the rows, 200 with a null or
                            // empty list shows the empty state, 401 resets the login, and any
                            // other code shows a toast; a null response only hides the dialog.
                            if (getAction.getCode() == 200){
                                actionList = getAction.getData();
                                if (actionList!=null&&actionList.size()>0){
                                    actionAdapter.setNewData(actionList);
                                    showLoadingOrErrorView(false,false);
                                }else{
                                    showLoadingOrErrorView(false,true);
                                }
                            }else if (getAction.getCode() == 401) {
                                resetLogin(SelecteActionActivity.this);
                            } else{
                                CommonUtil.showToast(getApplicationContext(),R.string.get_action_failed);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        removeDisposable(disposable);
                        hideProgressDialog();
                        // The error view shown here is the one whose click calls getAction again.
                        showLoadingOrErrorView(true,false);
                        CommonUtil.showToast(getApplicationContext(), R.string.no_net_info);
                        CommonUtil.println("haha345   onError   ===========>  "+e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.baseActivity_errorView:
                // The retry reuses the device type stored by initData.
                getAction(deviceType);
                break;
            case R.id.mainToolbar_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void getToolbarView(View view) {
        super.getToolbarView(view);

        ImageView back = (ImageView) view.findViewById(R.id.mainToolbar_back);
        TextView titleView = (TextView)view.findViewById(R.id.mainToolbar_title);
        titleView.setText(R.string.selecte_action);
        titleView.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        // The back arrow shares onClick with the error view, where the mainToolbar_back case
        // closes the screen.
        back.setOnClickListener(this);
    }

    private class MyItemOnClickListener extends OnItemClickListener{
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The item is looked up by the position the library reports for the tapped row.
            GetAction.DataBean dataBean = (GetAction.DataBean)adapter.getItem(position);
            //如果不是控制类型，直接传值
            String exeName = dataBean.getExe_name();
            // A tap on a "控制" row does nothing, so the slider is the only way to choose such an
            // action.
            if (!"控制".equals(exeName)) {
                MySceneBean.SceneContentBean sceneBean = new MySceneBean.SceneContentBean();
                sceneBean.setOp_type("exe");
                sceneBean.setExe_action(dataBean.getExe_action());

                sceneBean.setExe_name(dataBean.getExe_name());
                // Unlike the slider path, the data here is the item's own exe_data rather than a
                // slider value.
                sceneBean.setExe_data(dataBean.getExe_data());
                sceneBean.setExe_device_id(deviceId);
                sceneBean.setExe_device_name(deviceName);
                sceneBean.setDevice_type(deviceType);
                EventBus.getDefault().post(sceneBean);
                finish();
            }
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Child-view clicks are passed to the base listener without extra handling.
            super.onItemChildClick(adapter, view, position);
        }
    }
}
