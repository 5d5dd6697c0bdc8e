/*
 * Builds RxJava requests for reading a device's plan and for saving one day's plan; nothing is
 * sent until a caller subscribes. Each method wraps its arguments in a request body inside
 * Observable.create and hands that body through flatMap to the matching Retrofit call along with
 * the token. It returns a chain that does this on the IO scheduler and delivers the reply on the
 * Android main thread. The caller owns the subscription and its disposal.
 */
package com.mimevel.frame;

import com.mimevel.apiInfo.DevicePlanInfo;
import com.mimevel.apiInfo.ModifyPlanInfo;
import com.mimevel.entity.DevicePlan;
import com.mimevel.entity.ModifyPlan;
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

public class PlanModel implements BaseModel {

    /**
     * The body is rebuilt on each subscription, so subscribing twice sends two requests; only the
     * user and device ids go in it.
     */
    public Observable<DevicePlan> devicePlan(final String userId, final String deviceId, final String token){
        Observable<DevicePlan> observable = Observable
                .create(new ObservableOnSubscribe<DevicePlanInfo>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<DevicePlanInfo> emitter) throws Exception {
                        DevicePlanInfo devicePlanInfo = new DevicePlanInfo();
                        DevicePlanInfo.DataBean dataBean = new DevicePlanInfo.DataBean() ;
                        dataBean.setUser_id(userId);
                        dataBean.setDevice_id(deviceId);
                        devicePlanInfo.setData(dataBean);
                        // The emitter calls onNext only and never completes, so the returned chain
                        // never reaches onComplete and the reply must be taken in onNext.
                        emitter.onNext(devicePlanInfo);
                    }
                })
                .flatMap(new Function<DevicePlanInfo, ObservableSource<DevicePlan>>() {
                    @Override
                    public ObservableSource<DevicePlan> apply(@NonNull DevicePlanInfo devicePlanInfo) throws Exception {
                        return RetrofitManager
                                .Companion
                                .getInstance()
                                .createRequest(RequestApi.class)
                                .devicePlan(token,devicePlanInfo);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return observable ;
    }

    /**
     * planModel is the entity class of the same simple name, written in full because this class's
     * own name shadows it; it goes into the body's schema field next to day.
     */
    public Observable<ModifyPlan> modifyPlan(final String userId, final String deviceId,final int day,
                                             final com.mimevel.entity.PlanModel planModel,final String token){
        Observable<ModifyPlan> observable = Observable
                .create(new ObservableOnSubscribe<ModifyPlanInfo>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<ModifyPlanInfo> emitter) throws Exception {
                        ModifyPlanInfo modifyPlanInfo = new ModifyPlanInfo();
                        ModifyPlanInfo.DataBean dataBean = new ModifyPlanInfo.DataBean() ;
                        dataBean.setUser_id(userId);
                        dataBean.setDevice_id(deviceId);
                        dataBean.setDay(day);
                        dataBean.setSchema(planModel);
                        modifyPlanInfo.setData(dataBean);
                        emitter.onNext(modifyPlanInfo);
                    }
                })
                .flatMap(new Function<ModifyPlanInfo, ObservableSource<ModifyPlan>>() {
                    @Override
                    public ObservableSource<ModifyPlan> apply(@NonNull ModifyPlanInfo modifyPlanInfo) throws Exception {
                        // Same body-then-call pattern as devicePlan, so the same single-emission
                        // rule applies to subscribers.
                        return RetrofitManager
                                .Companion
                                .getInstance()
                                .createRequest(RequestApi.class)
                                .modifyPlan(token,modifyPlanInfo);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return observable ;
    }
}
