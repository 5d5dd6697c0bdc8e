/*
 * Pairs the sign-up view with its presenter. CodeView adds the code request and its success
 * callback on top of BaseView, and RegisterView adds the check, register and login callbacks.
 * Presenter binds to RegisterView through BasePresenter and declares the package-private request
 * steps that RegisterActivity calls.
 */
package com.mimevel.frame;

public interface RegisterContract {
    interface RegisterView extends CodeView{
        void checkCodeSuccess(String phone,String password,String checkCode);
        void checkCodeFailed(String msg);
        void goRegister();
        void registerSuccess(String phone,String password,String checkCode);
        void loginSuccess(String userID, String password, String token, String phone);
    }

    interface CodeView extends BaseView{
        void getCode();
        void getCodeSuccess();
    }

    abstract class Presenter extends BasePresenter<RegisterView> {
        abstract void getCode(String phone,int regionCode);

        abstract void checkCode(String phone,String password,String checkCode,String language);

        abstract void requestRegister(String phone,String password,String checkCode,String language);

        abstract void requestLogin(String phone,String password,String language);
    }
}
