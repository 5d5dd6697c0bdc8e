/*
 * Builds cold RxJava observables for the curtain network calls: status query, open, close, stop,
 * move to a status value, and device mode change. Each method wraps its arguments in a
 * request-body object inside Observable.create, emits it once, and flatMaps it into the matching
 * RequestApi call. That call goes through the RetrofitManager singleton, with the token passed
 * alongside the body. Work runs on the IO scheduler and results arrive on the Android main thread,
 * so observers can touch views directly. Nothing is sent until a caller subscribes, and each
 * subscription builds a new body and makes a new request.
 */
package com.mimevel.frame;

import com.mimevel.apiInfo.CurtainCloseInfo;
import com.mimevel.apiInfo.CurtainControlInfo;
import com.mimevel.apiInfo.CurtainOpenInfo;
import com.mimevel.apiInfo.CurtainStatusInfo;
import com.mimevel.apiInfo.CurtainStopInfo;
import com.mimevel.apiInfo.ModifyModeInfo;
import com.mimevel.entity.CurtainClose;
import com.mimevel.entity.CurtainControl;
import com.mimevel.entity.CurtainOpen;
import com.mimevel.entity.CurtainStatus;
import com.mimevel.entity.CurtainStop;
import com.mimevel.entity.ModifyMode;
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

public class CurtainDetailModel implements BaseModel {

    /**
     * The body holds the user and curtain ids. The token travels as a separate argument to the API
     * call, not inside the body.
     */
    public Observable<CurtainStatus> curatinStatus(String user_id, String curtain_id, String token) {
        return Observable.create(new ObservableOnSubscribe<CurtainStatusInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<CurtainStatusInfo> emitter) throws Exception {
                // Created inside subscribe, so each subscription gets a fresh body object.
                CurtainStatusInfo info = new CurtainStatusInfo();
                CurtainStatusInfo.DataBean data = new CurtainStatusInfo.DataBean();
                data.setUser_id(user_id);
                data.setCurtain_id(curtain_id);
                info.setData(data);
                emitter.onNext(info);
            }
        })
                .flatMap(new Function<CurtainStatusInfo, ObservableSource<CurtainStatus>>() {
                    @Override
                    public ObservableSource<CurtainStatus> apply(@NonNull CurtainStatusInfo info) throws Exception {
                        // createRequest is called again on every emission. Errors from this
                        // request reach the subscriber's onError.
                        return RetrofitManager.Companion.getInstance()
                                .createRequest(RequestApi.class)
                                .curatinStatus(token, info);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same chain as curatinStatus, but with the open body and the openCurtain endpoint.
     */
    public Observable<CurtainOpen> openCurtain(String user_id, String curtain_id, String token) {
        return Observable.create(new ObservableOnSubscribe<CurtainOpenInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<CurtainOpenInfo> emitter) throws Exception {
                CurtainOpenInfo info = new CurtainOpenInfo();
                CurtainOpenInfo.DataBean data = new CurtainOpenInfo.DataBean();
                data.setUser_id(user_id);
                data.setCurtain_id(curtain_id);
                info.setData(data);
                emitter.onNext(info);
            }
        })
                .flatMap(new Function<CurtainOpenInfo, ObservableSource<CurtainOpen>>() {
                    @Override
                    public ObservableSource<CurtainOpen> apply(@NonNull CurtainOpenInfo info) throws Exception {
                        return RetrofitManager.Companion.getInstance()
                                .createRequest(RequestApi.class)
                                .openCurtain(token, info);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same chain as curatinStatus, but with the close body and the closeCurtain endpoint.
     */
    public Observable<CurtainClose> closeCurtain(String user_id, String curtain_id, String token) {
        return Observable.create(new ObservableOnSubscribe<CurtainCloseInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<CurtainCloseInfo> emitter) throws Exception {
                CurtainCloseInfo info = new CurtainCloseInfo();
                CurtainCloseInfo.DataBean data = new CurtainCloseInfo.DataBean();
                data.setUser_id(user_id);
                data.setCurtain_id(curtain_id);
                info.setData(data);
                emitter.onNext(info);
            }
        })
                .flatMap(new Function<CurtainCloseInfo, ObservableSource<CurtainClose>>() {
                    @Override
                    public ObservableSource<CurtainClose> apply(@NonNull CurtainCloseInfo info) throws Exception {
                        return RetrofitManager.Companion.getInstance()
                                .createRequest(RequestApi.class)
                                .closeCurtain(token, info);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same chain as curatinStatus, but with the stop body and the stopCurtain endpoint.
     */
    public Observable<CurtainStop> stopCurtain(String user_id, String curtain_id, String token) {
        return Observable.create(new ObservableOnSubscribe<CurtainStopInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<CurtainStopInfo> emitter) throws Exception {
                CurtainStopInfo info = new CurtainStopInfo();
                CurtainStopInfo.DataBean data = new CurtainStopInfo.DataBean();
                data.setUser_id(user_id);
                data.setCurtain_id(curtain_id);
                info.setData(data);
                emitter.onNext(info);
            }
        })
                .flatMap(new Function<CurtainStopInfo, ObservableSource<CurtainStop>>() {
                    @Override
                    public ObservableSource<CurtainStop> apply(@NonNull CurtainStopInfo info) throws Exception {
                        return RetrofitManager.Companion.getInstance()
                                .createRequest(RequestApi.class)
                                .stopCurtain(token, info);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The only curtain request whose body carries a value besides the ids. A status of 0.5f is
     * sent unchanged in the body's status field.
     */
    public Observable<CurtainControl> controlCurtain(String user_id, String curtain_id, float status, String token) {
        return Observable.create(new ObservableOnSubscribe<CurtainControlInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<CurtainControlInfo> emitter) throws Exception {
                CurtainControlInfo info = new CurtainControlInfo();
                CurtainControlInfo.DataBean data = new CurtainControlInfo.DataBean();
                data.setUser_id(user_id);
                data.setCurtain_id(curtain_id);
                // status is copied as given with no range check here, so any float the caller
                // passes is sent.
                data.setStatus(status);
                info.setData(data);
                emitter.onNext(info);
            }
        })
                .flatMap(new Function<CurtainControlInfo, ObservableSource<CurtainControl>>() {
                    @Override
                    public ObservableSource<CurtainControl> apply(@NonNull CurtainControlInfo info) throws Exception {
                        return RetrofitManager.Companion.getInstance()
                                .createRequest(RequestApi.class)
                                .controlCurtain(token, info);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Addresses the device by device_id rather than curtain_id and adds the schema string to the
     * body. Otherwise the chain matches the other methods.
     */
    public Observable<ModifyMode> modifyMode(String user_id, String device_id, String schema, String token) {
        return Observable.create(new ObservableOnSubscribe<ModifyModeInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<ModifyModeInfo> emitter) throws Exception {
                ModifyModeInfo info = new ModifyModeInfo();
                ModifyModeInfo.DataBean data = new ModifyModeInfo.DataBean();
                data.setUser_id(user_id);
                data.setDevice_id(device_id);
                data.setSchema(schema);
                info.setData(data);
                emitter.onNext(info);
            }
        })
                .flatMap(new Function<ModifyModeInfo, ObservableSource<ModifyMode>>() {
                    @Override
                    public ObservableSource<ModifyMode> apply(@NonNull ModifyModeInfo info) throws Exception {
                        // The response type ModifyMode is what the subscriber receives on the main
                        // thread.
                        return RetrofitManager.Companion.getInstance()
                                .createRequest(RequestApi.class)
                                .modifyMode(token, info);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
