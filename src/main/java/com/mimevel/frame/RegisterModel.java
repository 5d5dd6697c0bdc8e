/*
 * Builds request bodies for the code, check-code and register calls and sends each one through
 * RequestApi; login is inherited from LoginModel. Each method returns a cold Observable, so
 * nothing is sent until the presenter subscribes. On subscribe, the body is built and the request
 * made on an IO thread, and results are delivered on the Android main thread so observers can
 * update views.
 */
package com.mimevel.frame;

import com.mimevel.apiInfo.CheckCodeInfo;
import com.mimevel.apiInfo.GetCodeInfo;
import com.mimevel.apiInfo.RegisterInfo;
import com.mimevel.entity.CheckCode;
import com.mimevel.entity.GetCode;
import com.mimevel.entity.Register;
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

public class RegisterModel extends LoginModel{
    public Observable<GetCode> getCode(final String phone, final String token, final int regionCode){
        // create emits one GetCodeInfo carrying the phone and international code. flatMap swaps it
        // for the API call, so the observer sees the server's GetCode reply or its error.
        Observable<GetCode> observable= Observable.create(new ObservableOnSubscribe<GetCodeInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<GetCodeInfo> emitter) throws Exception {
                GetCodeInfo getCodeInfo=new GetCodeInfo();
                GetCodeInfo.DataBean dataBean=new GetCodeInfo.DataBean();
                dataBean.setInternational_code(regionCode);
                dataBean.setPhone(phone);
                getCodeInfo.setData(dataBean);
                emitter.onNext(getCodeInfo);
            }
        }).flatMap(new Function<GetCodeInfo, ObservableSource<GetCode>>() {
            @Override
            public ObservableSource<GetCode> apply(@NonNull GetCodeInfo getCodeInfo) throws Exception {
                // A RequestApi proxy is obtained from the RetrofitManager instance on each call,
                // and the token goes in as a separate argument next to the body.
                RequestApi requestApi= RetrofitManager.Companion.getInstance().createRequest(RequestApi.class);
                return requestApi.getCode(token,getCodeInfo);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        return observable;
    }

    /**
     * Only phone and code go into the request body; the password parameter is not placed in it.
     */
    public Observable<CheckCode> checkCode(final String phone, final String password, final String checkCode, final String token){
        Observable<CheckCode> observable=Observable.create(new ObservableOnSubscribe<CheckCodeInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<CheckCodeInfo> emitter) throws Exception {
                CheckCodeInfo checkCodeInfo=new CheckCodeInfo();
                CheckCodeInfo.DataBean dataBean=new CheckCodeInfo.DataBean();
                dataBean.setPhone(phone);
                dataBean.setCode(checkCode);
                checkCodeInfo.setData(dataBean);
                emitter.onNext(checkCodeInfo);
            }
        }).flatMap(new Function<CheckCodeInfo, ObservableSource<CheckCode>>() {
            @Override
            public ObservableSource<CheckCode> apply(@NonNull CheckCodeInfo checkCodeInfo) throws Exception {
                RequestApi requestApi= RetrofitManager.Companion.getInstance().createRequest(RequestApi.class);
                return requestApi.checkCode(token,checkCodeInfo);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        return observable;
    }

    /**
     * Sends the phone, the hashed password from the activity and the verification code, with
     * open_id set to an empty string. language is passed to the API call rather than placed in the
     * body.
     */
    public Observable<Register> goRegister(final String phone, final String password, final String verification, final String token,final String language){
        Observable<Register> observable=Observable.create(new ObservableOnSubscribe<RegisterInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<RegisterInfo> emitter) throws Exception {
                RegisterInfo registerInfo=new RegisterInfo();
                RegisterInfo.DataBean dataBean=new RegisterInfo.DataBean();
                dataBean.setPhone(phone);
                dataBean.setPassword(password);
                dataBean.setVerification(verification);
                dataBean.setOpen_id("");
                registerInfo.setData(dataBean);
                emitter.onNext(registerInfo);
            }
        }).flatMap(new Function<RegisterInfo, ObservableSource<Register>>() {
            @Override
            public ObservableSource<Register> apply(@NonNull RegisterInfo registerInfo) throws Exception {
                RequestApi requestApi= RetrofitManager.Companion.getInstance().createRequest(RequestApi.class);
                return requestApi.register(token,language,registerInfo);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
}
