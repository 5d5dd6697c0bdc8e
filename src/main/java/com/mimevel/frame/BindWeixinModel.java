/*
 * Sends the bind request that links an account's openId to a phone account. The requests for the
 * code, registration and login steps are inherited from RegisterModel. The request body is built
 * lazily inside Observable.create and swapped through flatMap for the Retrofit call, which runs on
 * the io scheduler and delivers its result on the Android main thread.
 */
package com.mimevel.frame;

import com.mimevel.apiInfo.WeixinBindInfo;
import com.mimevel.entity.WeixinBind;
import com.mimevel.net.RetrofitManager;
import com.mimevel.requestApi.RequestApi;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class BindWeixinModel extends RegisterModel{

    /**
     * The token is passed with each call rather than stored. userId is written into the body's
     * phone field, and the presenter passes the phone number there.
     */
    public Observable<WeixinBind>bindWeixin(final String openId, final String userId, final String password, final String userName, final String headurl, final String token){
        return Observable.create(new ObservableOnSubscribe<WeixinBindInfo>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<WeixinBindInfo> e) throws Exception {
                WeixinBindInfo weixinBindInfo = new WeixinBindInfo();
                WeixinBindInfo.DataBean weixinBindData = new WeixinBindInfo.DataBean();
                weixinBindData.setOpen_id(openId);
                weixinBindData.setPhone(userId);
                weixinBindData.setPassword(password);
                weixinBindData.setUser_name(userName);
                weixinBindData.setHead_img_url(headurl);
                weixinBindInfo.setData(weixinBindData);
                e.onNext(weixinBindInfo);
            }
        }).flatMap(new Function<WeixinBindInfo, ObservableSource<WeixinBind>>() {
            @Override
            public ObservableSource<WeixinBind> apply(@io.reactivex.annotations.NonNull WeixinBindInfo weixinBindInfo) throws Exception {
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class)
                        .bindWeixin(token, weixinBindInfo);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
