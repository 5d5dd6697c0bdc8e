/*
 * Shows the signed-in user's devices in a list and asks the server to reset a device's data when
 * its row is tapped. getMyDevice runs when the activity's data is initialised and fetches
 * thermostats and curtains. It merges them into deviceList and hands that list to
 * ClearDeviceDataAdapter. A tap goes through MyItemOnClickListener to clearDevcie, which sends
 * that row's device id. Both requests build their body on a background thread, call RequestApi
 * through RetrofitManager with the application's token, and handle the reply on the main thread,
 * registering their Disposable with the activity while in flight.
 */
package com.mimevel.frame;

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
import com.mimevel.apiInfo.ClearDeviceDataInfo;
import com.mimevel.apiInfo.DeviceGetInfo;
import com.mimevel.entity.ClearDeviceData;
import com.mimevel.entity.DeviceGet;
import com.mimevel.entity.MyDeviceBean;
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

public class ClearDeviceDataActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ClearDeviceDataAdapter clearDeviceAdapter;
    /**
     * Starts null and is replaced on each successful fetch: the thermostat list from the response,
     * with curtains appended to it.
     */
    private List<MyDeviceBean> deviceList;
    /**
     * Shows the back arrow and title in the toolbar; the arrow's clicks go to onClick, which
     * closes the screen.
     */
    @Override
    protected void getToolbarView(View mToolbar) {
        super.getToolbarView(mToolbar);
        ImageView back = mToolbar.findViewById(R.id.mainToolbar_back);
        TextView title = mToolbar.findViewById(R.id.mainToolbar_title);
        title.setText(R.string.clear_device_data);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_clear_device_data;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        recyclerView = view.findViewById(R.id.clearDevice_recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(manager);
        // deviceList is still null at this point, so rows appear only after getMyDevice calls
        // setNewData; the two strings are the prefix and fallback the adapter uses for heater
        // temperatures.
        clearDeviceAdapter = new ClearDeviceDataAdapter(R.layout.item_main_device, deviceList, getResources().getString(R.string.cur_temp), getResources().getString(R.string.cur_temp_default));
        recyclerView.setAdapter(clearDeviceAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Every row tap starts a clear request for that row's device, without any confirmation
        // step.
        recyclerView.addOnItemTouchListener(new MyItemOnClickListener());
    }

    @Override
    protected void initData() {
        super.initData();
        getMyDevice();
        CommonUtil.println("Is_Response : =======================asddda");

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if( id ==  R.id.mainToolbar_back ){
            finish();
        }
    }

    /**
     * Fetches the device list, shows it, and drives the progress dialog and loading or error view
     * from the reply.
     */
    private void getMyDevice() {
        showProgressDialog();
        // Emits a single request body whose user id is the phone stored on the application;
        // subscribeOn(io) runs this and the network call off the main thread, and observeOn moves
        // the result handling back to it.
        Observable.create(new ObservableOnSubscribe<DeviceGetInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<DeviceGetInfo> e) throws Exception {
                DeviceGetInfo deviceGetInfo = new DeviceGetInfo();
                DeviceGetInfo.DataBean dataBean = new DeviceGetInfo.DataBean();
                dataBean.setUser_id(((BaseApplication) getApplicationContext()).getPhone());
                deviceGetInfo.setData(dataBean);
                e.onNext(deviceGetInfo);
            }
        }).flatMap(new Function<DeviceGetInfo, ObservableSource<DeviceGet>>() {
            @Override
            public ObservableSource<DeviceGet> apply(@NonNull DeviceGetInfo bean) throws Exception {
                // The token goes as a separate first argument, beside the body built above.
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).getDevices(((BaseApplication) getApplicationContext()).getToken(), bean);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeviceGet>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Registered with the activity so the call can be disposed while pending;
                        // each terminal path below removes it again.
                        disposable = d;
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(@NonNull DeviceGet deviceGet) {
                        removeDisposable(disposable);
                        if (deviceGet != null) {
                            if (deviceGet.getCode() == 200) {
                                DeviceGet.DataBean data = deviceGet.getData();
                                if (data != null) {
                                    DeviceGet.DataBean.DevicesBean devices = data.getDevices();
                                    if (devices != null) {
                                        // Thermostats come first and curtains are appended after
                                        // them, so 2 thermostats and 1 curtain give 3 rows in that
                                        // order; a missing thermostat list starts an empty one so
                                        // curtains alone still show.
                                        deviceList = devices.getThermostats();
                                        if (deviceList == null) {
                                            deviceList = new ArrayList<>();
                                        }
                                        List<MyDeviceBean> curtains = devices.getCurtains();
                                        if (curtains != null) {
                                            deviceList.addAll(curtains);

                                        }
                                          // With neither kind present the list stays empty, and
                                          // the empty view and toast are shown instead of the
                                          // adapter being updated.
                                          if (deviceList != null && deviceList.size() > 0) {
                                            clearDeviceAdapter.setNewData(deviceList);
                                            CommonUtil.println("Is_Response : =======================klkl" );
                                            // Compared with the other calls, (false, false) here
                                            // follows loaded data, (false, true) an empty result
                                            // and (true, false) a network error.
                                            showLoadingOrErrorView(false, false);
                                        } else {
                                            showLoadingOrErrorView(false, true);
                                            CommonUtil.showToast(getApplicationContext(), R.string.devices_empty);
                                        }
                                    }
                                }

                            } else if (deviceGet.getCode() == 401) {
                                // A 401 reply goes to resetLogin, so no list or empty view is
                                // shown.
                                resetLogin(ClearDeviceDataActivity.this);
                            } else if (deviceGet.getCode() == 21003) {
                                // Code 21003 is handled like an empty device list.
                                CommonUtil.showToast(getApplicationContext(), R.string.devices_empty);
                                showLoadingOrErrorView(false, true);
                            } else {
                                // Any other code only toasts and leaves the current view state as
                                // it is; a 200 with no data or devices changes nothing either.
                                CommonUtil.showToast(getApplicationContext(), R.string.devices_empty);
                            }
                        }
                        // Reached on every onNext path, including a null response, so the dialog
                        // shown at the start is always dismissed here.
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        removeDisposable(disposable);
                        // A thrown error, such as a failed connection, shows the error view and a
                        // network toast.
                        showLoadingOrErrorView(true, false);
                        hideProgressDialog();
                        CommonUtil.showToast(getApplicationContext(), R.string.no_net_info);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Maps a tap on a row position to its MyDeviceBean and passes that device's id to clearDevcie.
     */
    private class MyItemOnClickListener extends OnItemClickListener {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            CommonUtil.showToast(getApplicationContext(), "点击了");
            // getItem returns the adapter's current row, so the id sent always matches the list on
            // screen.
            MyDeviceBean device = (MyDeviceBean)adapter.getItem(position);
            clearDevcie(device.getDevice_id());
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            super.onItemChildClick(adapter, view, position);
        }
    }

    /**
     * Follows the same request pattern as getMyDevice, sending the phone as user id plus the
     * tapped device id; the list is not reloaded afterwards.
     */
    private void clearDevcie(String id) {
        showProgressDialog();
        Observable.create(new ObservableOnSubscribe<ClearDeviceDataInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<ClearDeviceDataInfo> e) throws Exception {
                ClearDeviceDataInfo info = new ClearDeviceDataInfo();
                ClearDeviceDataInfo.DataBean bean = new ClearDeviceDataInfo.DataBean();
                bean.setUser_id(((BaseApplication) getApplicationContext()).getPhone());
                bean.setDevice_id(id);
                info.setData(bean);
                e.onNext(info);
            }
        }).flatMap(new Function<ClearDeviceDataInfo, ObservableSource<ClearDeviceData>>() {
            @Override
            public ObservableSource<ClearDeviceData> apply(@NonNull ClearDeviceDataInfo info) throws Exception {
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).clearDevice(((BaseApplication) getApplicationContext()).getToken(), info);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ClearDeviceData>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(@NonNull ClearDeviceData clearDeviceData) {
                        removeDisposable(disposable);
                        if (clearDeviceData != null) {
                            if (clearDeviceData.getCode() == 200) {
                                // On 200 only a confirmation toast is shown.
                                CommonUtil.showToast(getApplicationContext(),R.string.device_reset);
                            } else if (clearDeviceData.getCode() == 401) {
                                resetLogin(ClearDeviceDataActivity.this);
                            } else {
                                // For other codes the server's own msg text is shown as the toast.
                                CommonUtil.showToast(getApplicationContext(),clearDeviceData.getMsg());
                            }
                        }
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        removeDisposable(disposable);
                        // No error view here, unlike the fetch, so the list stays visible after a
                        // failed reset.
                        hideProgressDialog();
                        CommonUtil.showToast(getApplicationContext(), R.string.no_net_info);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
