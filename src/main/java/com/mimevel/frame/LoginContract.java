/*
 * Pairs the login screen's callbacks with the presenter operations behind them: requestLogin
 * reports through loginSuccess, checkWeixin through checkWeixinSuccess or noBindWeinxin, and
 * weixinLogin through wLoginSuccess.
 */
package com.mimevel.frame;

public interface LoginContract {

    interface LoginView extends BaseView {
        void goLogin();
        void loginSuccess(String userId,String pwd,String token,String phone);

        void checkWeixin(String openId ,String userName, String headUrl);
        void checkWeixinSuccess();
        void noBindWeinxin(String openId, String userName, String headUrl, int code);
        void wLoginSuccess(String userId,String pwd,String token,String phone);
    }

    /**
     * The abstract methods are package-private, so implementations have to be in
     * com.mimevel.frame.
     */
    abstract class presenter extends BasePresenter<LoginView> {
        abstract void requestLogin(String phone,String password,String language);

        abstract void checkWeixin(String openId,String userName, String headUrl);
        abstract void weixinLogin(String openId);
    }
}
