/*
 * Sends a password reset as an RxJava stream. On each subscription the phone, new password and
 * verification code are wrapped into a fresh request body, and flatMap passes that body with the
 * token to the shared Retrofit request service. The call runs on the io scheduler and its result
 * arrives on the Android main thread. getCode and checkCode, which the presenter also calls on
 * this object, are not declared here and come from RegisterModel or above.
 */
package com.mimevel.frame;

import com.mimevel.apiInfo.ForgotPwdInfo;
import com.mimevel.entity.ForgotPwd;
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

public class ForgotPwdModel extends RegisterModel
{
    public Observable<ForgotPwd> forgotPwd(String phone , String password , String verificationCode , String token)
    {
        return  Observable.create(new ObservableOnSubscribe<ForgotPwdInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<ForgotPwdInfo> e) throws Exception
            {
                // The body is built inside subscribe, so each subscription creates its own request
                // object.
                ForgotPwdInfo forgotPwdInfo = new ForgotPwdInfo();
                ForgotPwdInfo.DataBean dataBean = new ForgotPwdInfo.DataBean();
                dataBean.setPhone(phone);
                dataBean.setPassword(password);
                dataBean.setVerification(verificationCode);
                forgotPwdInfo.setData(dataBean);
                // A single item is emitted, so flatMap starts one network call per subscription.
                e.onNext(forgotPwdInfo);
            }
        }).flatMap(new Function<ForgotPwdInfo, ObservableSource<ForgotPwd>>() {
            @Override
            public ObservableSource<ForgotPwd> apply(@NonNull ForgotPwdInfo forgotPwdInfo) throws Exception
            {
                // The token is passed as its own argument, separate from the body.
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).forgotPwd(token , forgotPwdInfo);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
