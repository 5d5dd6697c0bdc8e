/*
 * Fetches the device list for a phone through BaseDeviceModel, which is built with the token given
 * to the constructor. It merges the response's thermostat, curtain, switch-channel and lock lists
 * into one list for the view. Results reach the view only through devicesSuccess, and only when
 * the response code is 200 and the merged list is non-empty; errors go to loadFail.
 */
package com.mimevel.frame;

import com.mimevel.entity.AllDeviceBean;
import com.mimevel.entity.DeviceGet;
import com.mimevel.entity.MyDeviceBean;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class WelcomePresenter extends WelcomeContract.Presenter {

    private BaseDeviceModel baseDeviceModel;

    public WelcomePresenter(String token) {
        baseDeviceModel = new BaseDeviceModel(token);
    }

    @Override
    void requestDevices(final String phone) {
        baseDeviceModel.getDevices(phone).subscribe(new Observer<DeviceGet>() {
            private Disposable disposable;
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull DeviceGet o) {
                removeDisposable(disposable);
                // Any code other than 200, or a null data or devices section, ends here silently:
                // the view gets neither devicesSuccess nor loadFail.
                if(o != null && o.getCode() == 200){
                    DeviceGet.DataBean dataBean = o.getData();
                    if(dataBean != null){
                        DeviceGet.DataBean.DevicesBean devices = dataBean.getDevices();
                        if(devices != null){
                            // Thermostats form the base list, then curtains, switch channels and
                            // locks are appended in that order; e.g. 2 thermostats, 1 curtain, no
                            // switches and 1 lock give a deviceList of 4 and a lockList of 1.
                            List<MyDeviceBean> mainList = devices.getThermostats();
                            if(mainList == null){
                                mainList = new ArrayList<>();
                            }
                            List<MyDeviceBean> curtains = devices.getCurtains();
                            List<MyDeviceBean> switch_channel = devices.getSwitch_channel();
                            List<MyDeviceBean> lock = devices.getLock();
                            if(curtains != null){
                                mainList.addAll(curtains);
                            }
                            if(switch_channel != null && switch_channel.size() > 0){
                                mainList.addAll(switch_channel);
                            }
                            if(lock != null && lock.size() > 0){
                                mainList.addAll(lock);
                            }
                            if(mainList != null && mainList.size() > 0){
                                AllDeviceBean bean = new AllDeviceBean();
                                bean.setDeviceList(mainList);
                                // Locks are also kept separately; lockList is null when the
                                // response had none.
                                bean.setLockList(lock);
                                getMView().devicesSuccess(bean);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                removeDisposable(disposable);
                // The throwable's message, which may be null, is passed as the error text.
                getMView().loadFail(e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void unBindView() {
        super.unBindView();
        // After unbinding, requestDevices must not be called again, since the model reference is
        // gone.
        if(baseDeviceModel != null){
            baseDeviceModel = null;
        }
    }
}
