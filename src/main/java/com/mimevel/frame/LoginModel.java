/*
 * Builds Retrofit-backed observables for password login and WeChat login. Each method wraps its
 * arguments in a request body inside Observable.create, then flatMaps that body into the matching
 * RequestApi call, which also gets the token. The work is subscribed on the io scheduler and
 * results are delivered on the Android main thread. Nothing is sent until a caller subscribes.
 */
package com.mimevel.frame;

import com.mimevel.apiInfo.LoginInfo;
import com.mimevel.apiInfo.WeixinLoginInfo;
import com.mimevel.entity.Login;
import com.mimevel.entity.WeixinLogin;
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

public class LoginModel implements BaseModel  {
    /**
     * 登录
     * @param phone
     * @param password
     * @param lang
     * @param token
     * @return
     */
    public Observable<Login> login(final String phone, final String password, final String lang, final String token) {
        // The body is built at subscription time on an io thread. Phone and password go into
        // DataBean, while token and lang are passed to RequestApi.login as separate arguments.
        Observable<Login> info = Observable.create(new ObservableOnSubscribe<LoginInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<LoginInfo> e) throws Exception {
                LoginInfo loginInfo = new LoginInfo();
                LoginInfo.DataBean dataBean = new LoginInfo.DataBean();
                dataBean.setPhone(phone);
                dataBean.setPassword(password);
                loginInfo.setData(dataBean);
                e.onNext(loginInfo);
            }
        }).flatMap(new Function<LoginInfo, ObservableSource<Login>>() {
            @Override
            public ObservableSource<Login> apply(@NonNull LoginInfo loginInfo) throws Exception {
                // RetrofitManager.createRequest is called again on every subscription.
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).login(token, lang, loginInfo);
            }
        });
        // subscribeOn moves building the body and sending the request onto Schedulers.io;
        // observeOn runs the subscriber's callbacks on the main thread, where they can update
        // views.
        return info.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 微信登录
     * @param openId
     * @param token
     * @return
     */
    public Observable<WeixinLogin> weixinLogin(final String openId,final String token) {
        Observable<WeixinLogin> info = Observable.create(new ObservableOnSubscribe<WeixinLoginInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<WeixinLoginInfo> e) throws Exception {
                WeixinLoginInfo weixinLoginInfo = new WeixinLoginInfo();
                WeixinLoginInfo.DataBean dataBean = new WeixinLoginInfo.DataBean();
                // Only the open id goes into the body; the token is passed to loginWeixin
                // separately.
                dataBean.setOpen_id(openId);
                weixinLoginInfo.setData(dataBean);
                e.onNext(weixinLoginInfo);
            }
        }).flatMap(new Function<WeixinLoginInfo, ObservableSource<WeixinLogin>>() {
            @Override
            public ObservableSource<WeixinLogin> apply(@NonNull WeixinLoginInfo weixinLoginInfo) throws Exception {
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).loginWeixin(token,weixinLoginInfo);
            }
        });

        return info.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
