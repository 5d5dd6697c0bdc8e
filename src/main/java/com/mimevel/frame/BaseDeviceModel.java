/*
 * Builds and sends a device-list request for one user and hands the reply back as an RxJava
 * stream. The token given to the constructor is kept and sent with every request. The user id is
 * wrapped into a request body inside Observable.create, so nothing is built or sent until
 * something subscribes. flatMap then swaps that body for the Retrofit call, which runs on the io
 * scheduler and delivers its result on the Android main thread.
 */
package com.mimevel.frame;

import com.mimevel.apiInfo.DeviceGetInfo;
import com.mimevel.entity.DeviceGet;
import com.mimevel.net.RetrofitManager;
import com.mimevel.requestApi.RequestApi;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class BaseDeviceModel {

    private String token;

    public BaseDeviceModel(String token){
            this.token = token;
    }

    public Observable<DeviceGet>getDevices(final String userId){
        return Observable.create(new ObservableOnSubscribe<DeviceGetInfo>() {
            @Override
            public void subscribe(ObservableEmitter<DeviceGetInfo> e) throws Exception {
                DeviceGetInfo deviceGetInfo = new DeviceGetInfo();
                DeviceGetInfo.DataBean dataBean = new DeviceGetInfo.DataBean();
                dataBean.setUser_id(userId);

                deviceGetInfo.setData(dataBean);
                e.onNext(deviceGetInfo);

            }
        }).flatMap(new Function<DeviceGetInfo, ObservableSource<DeviceGet>>() {
            @Override
            public ObservableSource<DeviceGet> apply(DeviceGetInfo getPasswordInfo) throws Exception {
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class)
                        .getDevices(token, getPasswordInfo);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
