/*
 * Wraps the open-id check request in an Observable: on subscription it builds a WeiXinCheckInfo
 * carrying only the given open id, then flatMaps it into the Retrofit checkWeixin call with the
 * given token. Nothing is sent until a caller subscribes; the work runs on the IO scheduler and
 * results arrive on the Android main thread, so the caller handles the WeiXinCheck reply and any
 * error.
 */
package com.mimevel.frame;

import com.mimevel.apiInfo.WeiXinCheckInfo;
import com.mimevel.entity.WeiXinCheck;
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

public class WLoginModel extends LoginModel {

    /**
     * Each subscription to the returned Observable builds and sends a new request.
     */
    public Observable<WeiXinCheck> checkWeixin(final String open_id, final String token) {
        return Observable.create(new ObservableOnSubscribe<WeiXinCheckInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<WeiXinCheckInfo> emitter) throws Exception {
                WeiXinCheckInfo weiXinCheckInfo = new WeiXinCheckInfo();
                WeiXinCheckInfo.DataBean weiXinCheckInfoDataBean = new WeiXinCheckInfo.DataBean();
                weiXinCheckInfoDataBean.setOpen_id(open_id);
                weiXinCheckInfo.setData(weiXinCheckInfoDataBean);
                emitter.onNext(weiXinCheckInfo);
            }
        }).flatMap(new Function<WeiXinCheckInfo, ObservableSource<WeiXinCheck>>() {
            @Override
            public ObservableSource<WeiXinCheck> apply(@NonNull WeiXinCheckInfo weiXinCheckInfo) throws Exception {
                // The token goes as a separate argument, not inside the request body.
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).checkWeixin(token, weiXinCheckInfo);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
