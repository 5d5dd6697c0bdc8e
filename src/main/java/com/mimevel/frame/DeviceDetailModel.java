/*
 * Builds the device detail network calls as RxJava Observables. In each one, a create step fills a
 * request object with the user id, the device id and any setting value. flatMap then passes that
 * object, together with the token, to the matching RequestApi call obtained from RetrofitManager,
 * and the reply is observed on the Android main thread. Nothing runs until a caller subscribes,
 * and each subscription sends one new request. The mode, child mode and power calls that
 * presenters use on this class are inherited rather than declared here.
 */
package com.mimevel.frame;

import com.mimevel.apiInfo.ChildLockInfo;
import com.mimevel.apiInfo.DeviceDetailInfo;
import com.mimevel.apiInfo.ModifyTempInfo;
import com.mimevel.entity.ChildLock;
import com.mimevel.entity.DeviceDetail;
import com.mimevel.entity.ModifyTemp;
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

public class DeviceDetailModel extends DeviceOperateModel {

    //请求设备信息
    public Observable<DeviceDetail> deviceDetail(String mUserId, String device_id, String token) {

        // Requests one device's details. The body carries only the user and device ids, while the
        // token travels as a separate argument to the API method.
        return Observable.create(new ObservableOnSubscribe<DeviceDetailInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<DeviceDetailInfo> emitter) throws Exception {
                DeviceDetailInfo device = new DeviceDetailInfo();
                DeviceDetailInfo.DataBean dataBean = new DeviceDetailInfo.DataBean();

                dataBean.setUser_id(mUserId);
                dataBean.setDevice_id(device_id);
                device.setData(dataBean);
                // The emitter sends this single object and never calls onComplete. flatMap's
                // output therefore never completes either, and subscribers get their answer
                // through onNext or onError only.
                emitter.onNext(device);
            }
        }).flatMap(new Function<DeviceDetailInfo, ObservableSource<DeviceDetail>>() {
            @Override
            public ObservableSource<DeviceDetail> apply(@NonNull DeviceDetailInfo info) throws Exception {
                // flatMap subscribes to the Retrofit observable and forwards its reply. A failure
                // from that call reaches the subscriber's onError.
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).deviceDetail(token,info);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //请求调节温度
    public Observable<ModifyTemp> modifyTemp(String mUserId, String device_id, float target_temp, String token) {

        // Same pipeline as deviceDetail, with target_temp added to the body.
        // subscribeOn(Schedulers.io()) moves building the body and the network call off the main
        // thread. observeOn(AndroidSchedulers.mainThread()) brings the result back, so presenters
        // may update views inside their callbacks.
        return Observable.create(new ObservableOnSubscribe<ModifyTempInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<ModifyTempInfo> emitter) throws Exception {
                ModifyTempInfo modifyTemp = new ModifyTempInfo();
                ModifyTempInfo.DataBean dataBean = new ModifyTempInfo.DataBean();

                dataBean.setUser_id(mUserId);
                dataBean.setDevice_id(device_id);
                // The float is set exactly as given; no range check or rounding happens here.
                dataBean.setTarget_temp(target_temp);
                modifyTemp.setData(dataBean);
                emitter.onNext(modifyTemp);
            }
        }).flatMap(new Function<ModifyTempInfo, ObservableSource<ModifyTemp>>() {
            @Override
            public ObservableSource<ModifyTemp> apply(@NonNull ModifyTempInfo info) throws Exception {
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).modifyTemp(token,info);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    //请求儿童锁定
    public Observable<ChildLock> childLock(String mUserId, String device_id, int childlock, String token) {

        // Same pipeline for the child lock setting. childlock is sent as the raw int the presenter
        // received, and the presenter alone interprets it.
        return Observable.create(new ObservableOnSubscribe<ChildLockInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<ChildLockInfo> emitter) throws Exception {
                ChildLockInfo childLock = new ChildLockInfo();
                ChildLockInfo.DataBean dataBean = new ChildLockInfo.DataBean();
                dataBean.setUser_id(mUserId);
                dataBean.setDevice_id(device_id);
                dataBean.setChildlock(childlock);
                childLock.setData(dataBean);
                emitter.onNext(childLock);
            }
        }).flatMap(new Function<ChildLockInfo, ObservableSource<ChildLock>>() {
            @Override
            public ObservableSource<ChildLock> apply(@NonNull ChildLockInfo info) throws Exception {
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).childLock(token,info);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
