/*
 * Runs the request chain behind the binding screen: send code, check code, bind, register when
 * needed, then log in, with each result routed back to the view. Each of the five request methods
 * first shows the progress dialog, then subscribes to a BindWeixinModel request and registers the
 * subscription through addDisposable. The isFirst flag is set by checkCode and cleared by
 * requestRegister, so one bind attempt falls back to registration at most once. The token is fixed
 * at construction and sent with every request.
 */
package com.mimevel.frame;

import com.mimevel.entity.CheckCode;
import com.mimevel.entity.GetCode;
import com.mimevel.entity.Register;
import com.mimevel.entity.WeixinBind;
import com.mimevel.entity.WeixinLogin;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class BindWeixinPresenter extends BindWeixinContract.Presenter{

    private BindWeixinModel bindWeixinModel;
    private String token;
    /**
     * True from checkCode until requestRegister runs. A bind reply with code 20005 triggers
     * registration only while it is true, so a second 20005 after registering just hides the
     * dialog.
     */
    private boolean isFirst;

    public BindWeixinPresenter(String token){
        this.token = token;
        bindWeixinModel = new BindWeixinModel();
    }

    @Override
    void getCode(String phoneNum, int countryCode) {

        getMView().showMyProgressDialog();
        bindWeixinModel.getCode(phoneNum, token, countryCode).subscribe(new Observer<GetCode>() {

            private Disposable disposable;

            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull GetCode getCode) {
                removeDisposable(disposable);
                if(getCode != null){
                    if(getCode.getCode() == 200){
                        getMView().getCodeSuccess();
                    }else {
                        getMView().otherRequestInfo(getCode.getCode(), getCode.getMsg());
                    }
                }
                getMView().hideMyProgressDialog();
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                removeDisposable(disposable);
                getMView().hideMyProgressDialog();
                getMView().loadFail(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    void checkCode(final String phoneNum, final String passWord, final String verification) {
        getMView().showMyProgressDialog();
        isFirst = true;
        bindWeixinModel.checkCode(phoneNum,passWord,verification,token).subscribe(new Observer<CheckCode>() {

            private Disposable disposable;

            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull CheckCode checkCode) {
                removeDisposable(disposable);
                getMView().hideMyProgressDialog();
                if(checkCode != null){
                    if(checkCode.getCode() == 200){
                        getMView().checkCodeSuccess(phoneNum,passWord,verification);
                    }
                    else if(checkCode.getCode() == 400){
                        getMView().checkCodeFailed(checkCode.getMsg());
                    }
                    else {
                        getMView().otherRequestInfo(checkCode.getCode(), checkCode.getMsg());
                    }
                }
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                removeDisposable(disposable);
                getMView().hideMyProgressDialog();
                getMView().loadFail(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    void bindWeixin(final String openId, final String phoneNum, final String passWord, String userName, String headUrl, final String verification, final String language) {
        getMView().showMyProgressDialog();
        bindWeixinModel.bindWeixin(openId,phoneNum,passWord,userName,headUrl,token).subscribe(new Observer<WeixinBind>() {

            private Disposable disposable;

            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull WeixinBind weixinBind) {
                removeDisposable(disposable);
                getMView().hideMyProgressDialog();
                if(weixinBind != null){
                    if(weixinBind.getCode() == 200){
                        getMView().bindWeixinSuccess();
                        // Login starts right after a successful bind; the login request sends only
                        // openId and token.
                        requestLogin(phoneNum,passWord,language,openId);
                    }
                    else if(weixinBind.getCode() == 20005){
                        // Account not registered yet: register once, then bind again
                        if(isFirst){
                            requestRegister(phoneNum,passWord,verification,language,openId);
                        }
                    }
                    else if(weixinBind.getCode() == 20004){
                        // The view turns 20004 into its user error toast in otherRequestInfo.
                        getMView().otherRequestInfo(weixinBind.getCode(), weixinBind.getMsg());
                    }
                    else {
                        getMView().bindWeixinFailed(weixinBind.getCode(), weixinBind.getMsg());
                    }
                }
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                removeDisposable(disposable);
                getMView().hideMyProgressDialog();
                getMView().loadFail(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    void requestRegister(final String phoneNum,final String passWord,final String verification, final String language, final String openId) {
        getMView().showMyProgressDialog();
        isFirst = false;
        bindWeixinModel.goRegister(phoneNum,passWord,verification,token,language)
                .subscribe(new Observer<Register>() {

                    private Disposable disposable;

                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                        disposable = d;
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Register register) {
                        removeDisposable(disposable);
                        getMView().hideMyProgressDialog();
                        if(register != null){
                            if(register.getCode() == 200){
                                getMView().registerSuccess(phoneNum,passWord,verification);
                            }else {
                                getMView().otherRequestInfo(register.getCode(), register.getMsg());
                            }
                        }

                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        removeDisposable(disposable);
                        getMView().hideMyProgressDialog();
                        getMView().loadFail(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    void requestLogin(String userId,String password,String language,String openId){
        getMView().showMyProgressDialog();
        bindWeixinModel.weixinLogin(openId,token).subscribe(new Observer<WeixinLogin>() {

            private Disposable disposable;

            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull WeixinLogin weixinLogin) {
                if(weixinLogin != null){
                    if(weixinLogin.getCode() == 200){
                        getMView().loginSuccess(
                                weixinLogin.getUser_id(),
                                weixinLogin.getPassword(),
                                weixinLogin.getToken(),
                                weixinLogin.getPhone());
                    }else if(weixinLogin.getCode() == 401){
                        getMView().otherRequestInfo(weixinLogin.getCode(), weixinLogin.getMsg());
                    }else {
                        getMView().wLoginOtherInfo(weixinLogin.getCode(), weixinLogin.getMsg());
                    }
                }
                getMView().hideMyProgressDialog();
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                removeDisposable(disposable);
                getMView().hideMyProgressDialog();
                getMView().wLoginFailed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void unBindView() {
        super.unBindView();
        if(bindWeixinModel != null){
            bindWeixinModel = null;
        }
    }
}
