/*
 * Declares the view callbacks and presenter steps of the account-binding screen. BindWeixinView
 * adds bind and login results to the register view's callbacks, and Presenter fixes the requests
 * BindWeixinPresenter implements. Its abstract methods have package access, so only classes in
 * this package can call or override them.
 */
package com.mimevel.frame;

public interface BindWeixinContract {

    interface BindWeixinView extends RegisterContract.RegisterView{
        void bindWeixin();

        void bindWeixinSuccess();

        void bindWeixinFailed(int code, String msg);

        void wLoginOtherInfo(int code, String msg);

        void wLoginFailed(String err);
    }

    abstract class Presenter extends BasePresenter<BindWeixinView> {

        abstract void checkCode(String phoneNum, String passWord, String verification);

        abstract void bindWeixin(String openId,String phoneNum,String passWord,String userName,String headUrl,String verification,String language);

        abstract void requestRegister(String phoneNum,String passWord,String verification,String language,String openId);

        abstract void getCode(String phoneNum,int countryCode);

        abstract void requestLogin(String userId,String password,String language,String openId);

    }

}
