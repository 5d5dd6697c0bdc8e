/*
 * Builds the observable that fetches a user's device list. A create step wraps the user id in a
 * DeviceGetInfo body, flatMap passes it with the token to RequestApi.getDevices, and the reply is
 * observed on the Android main thread.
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
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class DeviceListModel {
    public Observable<DeviceGet> getDevices(String mUserId, String token) {

        return Observable.create(new ObservableOnSubscribe<DeviceGetInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<DeviceGetInfo> emitter) throws Exception {

                DeviceGetInfo devicelist = new DeviceGetInfo();
                DeviceGetInfo.DataBean dataBean = new DeviceGetInfo.DataBean();
                // Only the user id goes into the body; the token is passed separately in flatMap.
                dataBean.setUser_id(mUserId);
                devicelist.setData(dataBean);
                // The emitter sends one body and never completes, so subscribers see the reply
                // through onNext or onError only. Because of subscribeOn, this work starts on an
                // IO thread.
                emitter.onNext(devicelist);
            }

        })
                .flatMap(new Function<DeviceGetInfo, ObservableSource<DeviceGet>>() {
                    @Override
                    public ObservableSource<DeviceGet> apply(@NonNull DeviceGetInfo info) throws Exception {
                        return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).getDevices(token,info);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }
}
