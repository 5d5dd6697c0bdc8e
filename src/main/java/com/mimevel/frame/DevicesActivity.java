/*
 * A screen that loads the user's devices from the server and lists them for the user to pick one.
 * getMyDevice builds a request from the phone number stored in BaseApplication and sends it with
 * the stored token. It merges the thermostat, curtain and switch-channel lists from the reply into
 * deviceList and hands that list to the adapter. The "intention" extra, read in initData, decides
 * which screen a tapped row opens. EventBus is registered in findView and unregistered in
 * onDestroy, so any MySceneBean.SceneContentBean posted while the screen is alive closes it.
 */
package com.mimevel.frame;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.mimevel.BaseActivity;
import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.adapter.DevicesAdapter;
import com.mimevel.apiInfo.DeviceGetInfo;
import com.mimevel.entity.DeviceGet;
import com.mimevel.entity.MyDeviceBean;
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

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/***
 *  选择设备界面
 */
public class DevicesActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private DevicesAdapter devicesAdapter;
    /**
     * Mode string read from the launching Intent's "intention" extra. It stays null when the extra
     * is missing, and the item-click switch depends on it.
     */
    private String intention;
    /**
     * Holds the merged device list. It is still null when the adapter is built, and is set again
     * on every successful getMyDevice reply.
     */
    private List<MyDeviceBean> deviceList;

    @Override
    protected int bindLayout() {
        return R.layout.activity_devices;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        // Registration must come before any SceneContentBean is posted, or handEventBusData will
        // not receive it. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);

        recyclerView = (RecyclerView) findViewById(view, R.id.Devices_recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // No devices are loaded yet at this point. Rows appear only once getMyDevice's success
        // path calls setNewData.
        devicesAdapter = new DevicesAdapter(R.layout.item_devices, deviceList);
        recyclerView.setAdapter(devicesAdapter);
    }

    @Override
    protected void initListener() {
        recyclerView.addOnItemTouchListener(new MyItemOnClickListener());
        // Tapping the base activity's error view reaches onClick's baseActivity_errorView case,
        // which calls getMyDevice again as a retry.
        getErrorView().setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null)
            intention = intent.getStringExtra("intention");

        // The device request is sent once when the data is set up. Later requests come only from
        // the error-view retry.
        getMyDevice();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mainToolbar_back:
                finish();
                break;
            case R.id.baseActivity_errorView:
                getMyDevice();
                break;
        }
    }

    /**
     * Sends the tapped device to the next screen according to intention. Values other than the
     * three cases do nothing on a tap.
     */
    private class MyItemOnClickListener extends OnItemClickListener {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            MyDeviceBean bean = (MyDeviceBean) adapter.getItem(position);
            switch (intention) {
                case "operateLog":// 跳到操作日志界面
                    // In operateLog mode, devices of type "light_switch_channel" only get the
                    // not_query_info toast. Every other type opens OperateLogActivity with its
                    // device id.
                    if ("light_switch_channel".equals(bean.getDevice_type())) {
                        CommonUtil.showToast(getApplicationContext(), R.string.not_query_info);
                    } else {
                        Intent intent1 = new Intent(DevicesActivity.this, OperateLogActivity.class);
                        intent1.putExtra("deviceId", bean.getDevice_id());
                        startActivity(intent1);
                    }
                    break;
                case "historyLog":// 跳到历史日志界面
                    // In historyLog mode the rule is the other way round: only "heater" devices
                    // open HistoryLogActivity, and all other types get the toast.
                    if ("heater".equals(bean.getDevice_type())) {
                        Intent intent2 = new Intent(DevicesActivity.this, HistoryLogActivity.class);
                        intent2.putExtra("deviceId", bean.getDevice_id());
                        startActivity(intent2);
                    } else {
                        CommonUtil.showToast(getApplicationContext(), R.string.not_query_info);
                    }
                    break;
                case "action":// 跳到创建情景中的操作选择界面
                    // Action mode passes the id, the tag (as deviceName) and the type, so
                    // SelecteActionActivity can offer actions for that device.
                    Intent intent = new Intent(DevicesActivity.this, SelecteActionActivity.class);
                    intent.putExtra("deviceId", bean.getDevice_id());
                    intent.putExtra("deviceName", bean.getTag());
                    intent.putExtra("deviceType", bean.getDevice_type());
                    startActivity(intent);
                    break;
            }
        }
    }

    // 获取设备列表
    private void getMyDevice() {
        // The progress dialog opens before the request. Both onNext and onError close it.
        showProgressDialog();
        Observable.create(new ObservableOnSubscribe<DeviceGetInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<DeviceGetInfo> emitter) throws Exception {
                DeviceGetInfo deviceGetInfo = new DeviceGetInfo();
                DeviceGetInfo.DataBean dataBean = new DeviceGetInfo.DataBean();
                // user_id in the request body is the phone number kept in BaseApplication. The
                // token travels as a separate argument of getDevices.
                dataBean.setUser_id(((BaseApplication) getApplicationContext()).getPhone());
                deviceGetInfo.setData(dataBean);
                emitter.onNext(deviceGetInfo);
            }
        })
                .flatMap(new Function<DeviceGetInfo, ObservableSource<DeviceGet>>() {
                    @Override
                    public ObservableSource<DeviceGet> apply(@NonNull DeviceGetInfo deviceGetInfo) throws Exception {
                        // flatMap swaps the single built DeviceGetInfo for the Retrofit getDevices
                        // call. That call runs on the io scheduler, and its result is delivered on
                        // the main thread.
                        return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).
                                getDevices(((BaseApplication)getApplicationContext()).getToken()
                                        , deviceGetInfo);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeviceGet>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                        // The subscription is handed to the base activity through addDisposable.
                        // Both onNext and onError hand it back with removeDisposable.
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(@NonNull DeviceGet deviceGet) {
                        removeDisposable(disposable);
                        hideProgressDialog();
                        if (deviceGet != null) {
                            // Only code 200 with non-null data and devices reaches the
                            // list-building branch. A null reply skips every branch, and only the
                            // dialog is hidden.
                            if (deviceGet.getCode() == 200) {
                                DeviceGet.DataBean dataBean = deviceGet.getData();
                                if (dataBean != null) {
                                    DeviceGet.DataBean.DevicesBean devicesBean = dataBean.getDevices();
                                    if (devicesBean != null) {
                                        // Curtains and switch channels are appended to the list
                                        // returned by getThermostats, so the row order is
                                        // thermostats, then curtains, then switch channels. For
                                        // example, 2 thermostats, 1 curtain and 3 switch channels
                                        // give 6 rows in that order.
                                        deviceList = devicesBean.getThermostats();
                                        if (deviceList == null) deviceList = new ArrayList<>();

                                        List<MyDeviceBean> deviceList1 = devicesBean.getCurtains();// 窗帘控制器
                                        if (deviceList1 != null) deviceList.addAll(deviceList1);

                                        List<MyDeviceBean> deviceList2 = devicesBean.getSwitch_channel();// 灯控制器
                                        if (deviceList == null) deviceList = new ArrayList<>();
                                        if (deviceList2 != null && deviceList2.size() > 0) {
                                            deviceList.addAll(deviceList2);
                                        }

                                        // An empty merged list shows the devices_empty toast and
                                        // calls showLoadingOrErrorView(false, true) instead of
                                        // filling the adapter.
                                        if (deviceList != null && deviceList.size() > 0) {
                                            devicesAdapter.setNewData(deviceList);
                                            showLoadingOrErrorView(false, false);
                                        } else {
                                            CommonUtil.showToast(getApplicationContext(), R.string.devices_empty);
                                            showLoadingOrErrorView(false, true);
                                        }

                                    }
                                }
                            } else if (deviceGet.getCode() == 401) {
                                // Code 401 hands control to the base class's resetLogin with this
                                // activity.
                                resetLogin(DevicesActivity.this);
                            } else if (deviceGet.getCode() == 21003) {
                                // Code 21003 is handled the same way as an empty list: the
                                // devices_empty toast plus showLoadingOrErrorView(false, true).
                                CommonUtil.showToast(getApplicationContext(), R.string.devices_empty);
                                showLoadingOrErrorView(false, true);
                            } else {
                                // Any other code shows the devices_empty toast but leaves the view
                                // state as it is.
                                CommonUtil.showToast(getApplicationContext(), R.string.devices_empty);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        removeDisposable(disposable);
                        hideProgressDialog();
                        // A failed request calls showLoadingOrErrorView(true, false), then shows
                        // the no_net_info toast.
                        showLoadingOrErrorView(true, false);
                        CommonUtil.showToast(getApplicationContext(), R.string.no_net_info);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Any SceneContentBean posted on the bus finishes this screen on the main thread. The event's
     * content is not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEventBusData(MySceneBean.SceneContentBean sceneContentBean) {
        finish();
    }

    @Override
    protected void getToolbarView(View rootView) {
        super.getToolbarView(rootView);
        ImageView back = (ImageView) rootView.findViewById(R.id.mainToolbar_back);
        TextView titleView = (TextView) rootView.findViewById(R.id.mainToolbar_title);
        titleView.setText(R.string.selecte_device);
        titleView.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        // The back arrow uses this activity as its listener, so onClick's mainToolbar_back case
        // closes the screen.
        back.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
