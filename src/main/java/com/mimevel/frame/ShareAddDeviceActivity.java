/*
 * Lets the user pick which of their devices to share. On data init it fetches the user's devices
 * and merges thermostats, curtains and switch channels into one list for the adapter, while the
 * adapter reports the current checked selection back into a field. Save copies that selection into
 * a MyModel and opens ShareActivity with it. The activity registers with EventBus in findView and
 * unregisters in onDestroy, and closes itself when a "shareSuccess" string event arrives. The
 * request runs in an RxJava chain that builds the body and calls the server on the IO scheduler,
 * then handles the reply on the main thread, with its Disposable registered with the base class
 * while in flight.
 */
package com.mimevel.frame;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevel.BaseActivity;
import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.adapter.ShareAddDeviceAdapter;
import com.mimevel.apiInfo.DeviceGetInfo;
import com.mimevel.apiInfo.ShareDeviceInfo;
import com.mimevel.entity.DeviceGet;
import com.mimevel.entity.MyDeviceBean;
import com.mimevel.entity.MyModel;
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
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 共享界面添加设备
 */

public class ShareAddDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Merged device list from the last code-200 reply with a non-null devices object; null until
     * then and replaced on each such reply.
     */
    private List<MyDeviceBean> deviceList;
    /**
     * Latest checked selection reported by the adapter; stays null until the first check change
     * and is read only when save is tapped.
     */
    private Collection<ShareDeviceInfo.DataBean.DevicesBean> devices;

    private RecyclerView recyclerView;
    private TextView save;

    /**
     * Created in findView and used by initListener, so findView must have run before initListener
     * or the listener setup fails on a null adapter.
     */
    private ShareAddDeviceAdapter shareAddDeviceAdapter;

    @Override
    protected int bindLayout() {
        return R.layout.activity_share_add_device;
    }

    @Override
    protected void getToolbarView(View toolbar) {
        super.getToolbarView(toolbar);
        ImageView back = toolbar.findViewById(R.id.mainToolbar_back);
        TextView title = toolbar.findViewById(R.id.mainToolbar_title);
        title.setText(R.string.selecte_device);
        title.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        // Back taps are routed to onClick, where mainToolbar_back finishes the activity.
        back.setOnClickListener(this);
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        // Paired with the unregister in onDestroy; while registered, handEventbus receives string
        // events on the main thread.
        EventBus.getDefault().register(this);
        save = view.findViewById(R.id.shareAddDev_save);
        recyclerView = view.findViewById(R.id.shareAddDev_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // deviceList is still null here; the rows arrive later through setNewData once the fetch
        // succeeds.
        shareAddDeviceAdapter = new ShareAddDeviceAdapter(R.layout.item_group_selecte_dev, deviceList);
        recyclerView.setAdapter(shareAddDeviceAdapter);
    }

    @Override
    protected void initListener() {
        shareAddDeviceAdapter.setOnMyCheckListener(new ShareAddDeviceAdapter.OnMyCheckListener() {
            @Override
            public void onCheckChange(Collection<ShareDeviceInfo.DataBean.DevicesBean> devices, String type) {
                // Keeps the adapter's collection as handed over; the type argument is ignored.
                ShareAddDeviceActivity.this.devices = devices;
            }
        });
        save.setOnClickListener(this);
        // A tap on the error view reaches onClick and repeats the fetch, which is the retry path
        // after a failure or an empty result.
        getErrorView().setOnClickListener(this);
    }

    @Override
    protected void initData() {
        getMyDevice();
    }

    /**
     * Shows the progress dialog, then builds a request whose user_id is the phone number held by
     * BaseApplication and sends it with the stored token through RequestApi.getDevices.
     */
    private void getMyDevice() {
        showProgressDialog();
        Observable.create(new ObservableOnSubscribe<DeviceGetInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<DeviceGetInfo> emitter) throws Exception {
                DeviceGetInfo deviceGetInfo = new DeviceGetInfo();
                DeviceGetInfo.DataBean dataBean = new DeviceGetInfo.DataBean();
                dataBean.setUser_id(((BaseApplication)getApplicationContext()).getPhone());
                deviceGetInfo.setData(dataBean);
                emitter.onNext(deviceGetInfo);
            }
        }).flatMap(new Function<DeviceGetInfo, ObservableSource<DeviceGet>>() {
            @Override
            public ObservableSource<DeviceGet> apply(@NonNull DeviceGetInfo deviceGetInfo) throws Exception {
                // flatMap swaps the locally built request for the Retrofit observable, so the
                // network call runs on the IO scheduler set below.
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).getDevices(((BaseApplication)getApplicationContext()).getToken(),deviceGetInfo);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DeviceGet>() {

            // Kept per subscription so onNext and onError can take this exact Disposable back out
            // of the base class's tracking.
            private Disposable disposable;


            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull DeviceGet deviceGet) {
                // Dialog and tracking are cleared first, so every outcome below leaves the dialog
                // hidden, including the null-data and null-devices cases, which otherwise change
                // nothing on screen.
                removeDisposable(disposable);
                hideProgressDialog();
                if(deviceGet != null) {
                    if (deviceGet.getCode() == 200) {
                        DeviceGet.DataBean dataBean = deviceGet.getData();
                        if(dataBean != null) {
                            DeviceGet.DataBean.DevicesBean devicesBean = dataBean.getDevices();
                            if(devicesBean != null) {
                                // The thermostat list from the reply becomes the base list and the
                                // other kinds are appended to it; for example 2 thermostats, 1
                                // curtain and a null switch list give 3 rows.
                                deviceList = devicesBean.getThermostats();
                                if(deviceList == null){
                                    deviceList = new ArrayList<>();
                                }
                                List<MyDeviceBean> curtains = devicesBean.getCurtains();
                                List<MyDeviceBean> switches = devicesBean.getSwitch_channel();
                                if(curtains != null){
                                    deviceList.addAll(curtains);
                                }
                                if(switches != null){
                                    deviceList.addAll(switches);
                                }
                                // With no devices at all, save is hidden,
                                // showLoadingOrErrorView(false, true) is called and a toast asks
                                // the user to add a device first.
                                if(deviceList == null || deviceList.size() <= 0){
                                    save.setVisibility(View.GONE);
                                    showLoadingOrErrorView(false,true);
                                    CommonUtil.showToast(getApplicationContext(),R.string.go_add_device);
                                }else{
                                    // With at least one device, the list is bound, save is shown
                                    // and showLoadingOrErrorView(false, false) is called.
                                    shareAddDeviceAdapter.setNewData(deviceList);
                                    save.setVisibility(View.VISIBLE);
                                    showLoadingOrErrorView(false,false);
                                }
                            }
                        }
                    }else if(deviceGet.getCode() == 202){
                        // Code 202 sends the user back through resetLogin; any other code except
                        // 200 only shows the devices_empty toast.
                        resetLogin(ShareAddDeviceActivity.this);
                    }
                    else {
                        CommonUtil.showToast(getApplicationContext(),R.string.devices_empty);
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                removeDisposable(disposable);
                // A network error calls showLoadingOrErrorView(true, false) before the toast, and
                // that error view is clickable to retry.
                showLoadingOrErrorView(true,false);
                hideProgressDialog();
                CommonUtil.showToast(getApplicationContext(),R.string.no_net_info);
            }

            @Override
            public void onComplete() {

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baseActivity_errorView:
                getMyDevice();
                break;
            case R.id.shareAddDev_save:
                // devices is null if nothing was ever checked and can be empty after unchecking
                // every row; both cases only show a toast.
                if(devices == null || devices.size() <= 0){
                    CommonUtil.showToast(getApplicationContext(),R.string.no_add_device);
                }else {
                    Intent intent = new Intent(this, ShareActivity.class);
                    List<ShareDeviceInfo.DataBean.DevicesBean> deviceBeanList = new ArrayList<>();
                    // The adapter supplies a Collection while MyModel takes a List, so the
                    // selection is copied into a new ArrayList first.
                    deviceBeanList.addAll(devices);
                    MyModel myModel = new MyModel();
                    myModel.setDevicesList(deviceBeanList);
                    // ShareActivity receives the selection under the extra key "myModel".
                    intent.putExtra("myModel", myModel);
                    startActivity(intent);
                }
                break;
            case R.id.mainToolbar_back:
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEventbus(String event){
        // Any other string event is ignored; "shareSuccess" closes this picker once sharing has
        // succeeded.
        if("shareSuccess".equals(event)){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
