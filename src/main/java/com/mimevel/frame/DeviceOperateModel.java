/*
 * Builds three device commands, changing the mode, setting child protection and switching the
 * device, each as a cold Observable that sends nothing until it is subscribed. Every method
 * follows the same chain: create emits one request body holding the user and device ids, flatMap
 * replaces it with the Retrofit call that carries the token, the work runs on an IO thread and
 * results arrive on the main thread. The caller subscribes, reads the reply and keeps any
 * disposal.
 */
package com.mimevel.frame;

import com.mimevel.apiInfo.ChildModeInfo;
import com.mimevel.apiInfo.ModifyModeInfo;
import com.mimevel.apiInfo.Switch_Info;
import com.mimevel.entity.ChildMode;
import com.mimevel.entity.ModifyMode;
import com.mimevel.entity.Switch_;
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

public class DeviceOperateModel implements BaseModel {

    /**
     * The mode string is sent in the body's schema field unchanged.
     */
    public Observable<ModifyMode> modifyMode(String userId, String deviceId, String mode, String token){
        return Observable.create(new ObservableOnSubscribe<ModifyModeInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<ModifyModeInfo> emitter) throws Exception {
                ModifyModeInfo modifyModeInfo=new ModifyModeInfo();
                ModifyModeInfo.DataBean dataBean=new ModifyModeInfo.DataBean();
                dataBean.setUser_id(userId);
                dataBean.setDevice_id(deviceId);
                dataBean.setSchema(mode);
                modifyModeInfo.setData(dataBean);
                // The emitter sends one body and never completes, so a subscriber to this chain
                // gets onNext or onError from the request but no onComplete.
                emitter.onNext(modifyModeInfo);
            }
        }).flatMap(new Function<ModifyModeInfo, ObservableSource<ModifyMode>>() {
            @Override
            public ObservableSource<ModifyMode> apply(@NonNull ModifyModeInfo modifyModeInfo) throws Exception {
                // The token travels as its own argument to the request method, outside the body
                // built above.
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).modifyMode(token,modifyModeInfo);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());   }

    /**
     * The children value is passed through unchanged as the childprotect field; no range check is
     * made here.
     */
    public Observable<ChildMode> setChildMode(String userId, String deviceId, int children, String token) {
        return Observable.create(new ObservableOnSubscribe<ChildModeInfo>() {
            @Override
            public void subscribe(ObservableEmitter<ChildModeInfo> emitter) throws Exception {
                ChildModeInfo childModeInfo=new ChildModeInfo();
                ChildModeInfo.DataBean dataBean=new ChildModeInfo.DataBean();
                dataBean.setUser_id(userId);
                dataBean.setDevice_id(deviceId);
                dataBean.setChildprotect(children);
                childModeInfo.setData(dataBean);
                emitter.onNext(childModeInfo);
            }
        }).flatMap(new Function<ChildModeInfo, ObservableSource<ChildMode>>() {
            @Override
            public ObservableSource<ChildMode> apply(ChildModeInfo childModeInfo) throws Exception {
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).setChildMode(token,childModeInfo);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The status value becomes the on_off field as given, with no check of its range.
     */
    public Observable<Switch_> deviceSwitch(String userId, String deviceId, int status, String token) {
        return Observable.create(new ObservableOnSubscribe<Switch_Info>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Switch_Info> emitter) throws Exception {
                Switch_Info switch_Info=new Switch_Info();
                Switch_Info.DataBean dataBean=new Switch_Info.DataBean();
                dataBean.setUser_id(userId);
                dataBean.setDevice_id(deviceId);
                dataBean.setOn_off(status);
                switch_Info.setData(dataBean);
                emitter.onNext(switch_Info);
            }
        }).flatMap(new Function<Switch_Info, ObservableSource<Switch_>>() {
            @Override
            public ObservableSource<Switch_> apply(@NonNull Switch_Info switch_info) throws Exception {
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).deviceSwitch(token,switch_info);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
