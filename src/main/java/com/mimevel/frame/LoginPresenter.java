/*
 * Runs the login requests for LoginContract.LoginView using a WLoginModel and the token given at
 * construction. Each request subscribes an Observer that registers its Disposable through
 * addDisposable. Response code 200 leads to a success callback, other codes go to
 * otherRequestInfo, and errors are reported through loadFail. WeChat sign-in takes two steps:
 * checkWeixin confirms the open id is bound and, on 200, calls weixinLogin, with one progress
 * dialog covering both requests.
 */
package com.mimevel.frame;

import com.mimevel.entity.Login;
import com.mimevel.entity.WeiXinCheck;
import com.mimevel.entity.WeixinLogin;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public class LoginPresenter extends LoginContract.presenter {

    private WLoginModel loginModel;
    /**
     * Set only in the constructor; every request sends this value, so a token the application gets
     * later is not used here.
     */
    private String token;

    public LoginPresenter(String initToken) {
        token = initToken;
        loginModel = new WLoginModel();
    }

    @Override
    void requestLogin(final String phone,final String password,String language) {
        getMView().showMyProgressDialog();
        // The password here is already the hashed substring from the activity, and it is passed
        // back unchanged to loginSuccess.
        loginModel.login(phone, password, language,token).subscribe(new Observer<Login>() {
            private Disposable disosable;
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disosable = d;
                addDisposable(disosable);
            }

            @Override
            public void onNext(@NonNull Login login) {
                // The disposable is removed once the response arrives, before the view is updated.
                removeDisposable(disosable);
                if (login != null){
                    if (login.getCode() == 200){
                        getMView().loginSuccess(login.getUser_id(),password,login.getToken(),phone);
                    }else{
                        getMView().otherRequestInfo(login.getCode(),login.getMsg());
                    }
                }
                // Hidden after the callback for every response code, including after loginSuccess
                // has finished the activity.
                getMView().hideMyProgressDialog();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // On failure the dialog is hidden first, and then loadFail shows the network
                // toast.
                removeDisposable(disosable);
                getMView().hideMyProgressDialog();
                getMView().loadFail(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    void checkWeixin(final String openId,final String userName, final String headUrl) {
        getMView().showMyProgressDialog();
        loginModel.checkWeixin(openId,token).subscribe(new Observer<WeiXinCheck>() {

            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull WeiXinCheck weiXinCheck) {
                if(weiXinCheck != null){
                    // Code 200 leaves the progress dialog showing, because weixinLogin runs next
                    // and hides it when its own response arrives.
                    if (weiXinCheck.getCode() == 200){
                        //已绑定
                        getMView().checkWeixinSuccess();
                        weixinLogin(openId);

                    }else if(weiXinCheck.getCode() == 400){
                        //未绑定
                        getMView().hideMyProgressDialog();
                        // Code 400 means the open id is not bound yet; the WeChat name and avatar
                        // URL go with it so the binding screen has them.
                        getMView().noBindWeinxin(openId,userName,headUrl,weiXinCheck.getCode());
                    }else{
                        getMView().hideMyProgressDialog();
                        // Any other code goes to otherRequestInfo, where the activity treats 401
                        // with resetLogin.
                        getMView().otherRequestInfo(weiXinCheck.getCode(),weiXinCheck.getMsg());
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                removeDisposable(disposable);
                getMView().hideMyProgressDialog();
                getMView().loadFail(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 微信登录
     * @param openId
     */
    @Override
    void weixinLogin(String openId) {
        // Opens no dialog of its own; it relies on the one already opened by checkWeixin.
        loginModel.weixinLogin(openId,token).subscribe(new Observer<WeixinLogin>() {

            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull WeixinLogin weixinLogin) {
                if(weixinLogin != null){
                    if (weixinLogin.getCode() == 200){
                        // Unlike requestLogin, the password passed to wLoginSuccess comes from the
                        // server response.
                        getMView().wLoginSuccess(weixinLogin.getUser_id(),weixinLogin.getPassword(),weixinLogin.getToken(),weixinLogin.getPhone());
                    }else{
                        getMView().otherRequestInfo(weixinLogin.getCode(),weixinLogin.getMsg());
                    }
                }
                getMView().hideMyProgressDialog();
            }

            @Override
            public void onError(@NonNull Throwable e) {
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
    public void unBindView() {
        super.unBindView();
        if (loginModel  != null){
            loginModel = null;
        }
    }
}
