/*
 * Contract for the forgot-password screen: ForgotPwdView adds reset callbacks on top of
 * RegisterContract.CodeView, and Presenter declares the getCode, checkCode and forgotPwd requests.
 */
package com.mimevel.frame;

public interface ForgotPwdContract {
    interface ForgotPwdView extends RegisterContract.CodeView {
        void forgotPwd();
        void checkCodeSuccess();
        void chechCodeFailed();
        void requestSuccess();// 忘记密码设置成功
        void modifyPwdFailed();// 忘记密码设置失败
    }

    abstract class Presenter extends BasePresenter<ForgotPwdView> {
        abstract void forgotPwd(String phone, String pwd, String code);
        abstract void getCode(String phone, int region);
        abstract void checkCode(String phone, String pwd, String code);
    }
}
