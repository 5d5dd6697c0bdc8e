/*
 * Runs the sign-up requests against RegisterModel and reports each outcome to the bound view.
 * getCode stands alone. A 200 reply to checkCode calls requestRegister, and a 200 reply to that
 * calls requestLogin, so one submit can send three requests in a row with the same phone, hashed
 * password and language. Each subscription is tracked with the base presenter while in flight and
 * removed on its first value or error. Non-200 replies go to otherRequestInfo, or to
 * checkCodeFailed for a 400 on check-code, and transport errors go to loadFail.
 */
package com.mimevel.frame;

import com.mimevel.entity.CheckCode;
import com.mimevel.entity.GetCode;
import com.mimevel.entity.Login;
import com.mimevel.entity.Register;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public class RegisterPresenter extends RegisterContract.Presenter {

    private RegisterModel registerModel;
    /**
     * Token taken from the application when the activity creates this presenter, and sent with
     * every request.
     */
    private String token;

    public RegisterPresenter(String token){
        this.token=token;
        registerModel=new RegisterModel();
    }

    @Override
    void getCode(String phone, int regionCode) {
        getMView().showMyProgressDialog();
        registerModel.getCode(phone, token,regionCode).subscribe(new Observer<GetCode>() {
            private Disposable disposable;
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                // Registers the request with the base presenter until removeDisposable drops it on
                // the first value or error.
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull GetCode getCode) {
                removeDisposable(disposable);
                // A null body skips both view callbacks, but the progress dialog is still hidden
                // below.
                if(getCode!=null){
                    if (getCode.getCode()==200){
                        getMView().getCodeSuccess();
                    }
                    else {
                        getMView().otherRequestInfo(getCode.getCode(),getCode.getMsg());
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
    void checkCode(final String phone, final String password, final String checkCode, final String language) {
        getMView().showMyProgressDialog();
        registerModel.checkCode(phone,password,checkCode,token).subscribe(new Observer<CheckCode>() {
            private Disposable disposable;
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull CheckCode checkCode1) {
                removeDisposable(disposable);
                // The dialog is hidden before branching; on a 200, requestRegister shows it again
                // at once.
                getMView().hideMyProgressDialog();
                if(checkCode1!=null){
                    if (checkCode1.getCode()==200){
                        // The view's checkCodeSuccess does nothing, so registration follows at
                        // once with the same values and no further user input.
                        getMView().checkCodeSuccess(phone,password,checkCode);
                        requestRegister(phone,password,checkCode,language);
                    }
                    else if(checkCode1.getCode()==400){
                        getMView().checkCodeFailed(checkCode1.getMsg());
                    }
                    else {
                        getMView().otherRequestInfo(checkCode1.getCode(),checkCode1.getMsg());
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

    @Override
    void requestRegister(final String phone, final String password, final String checkCode, final String language) {
        getMView().showMyProgressDialog();
        registerModel.goRegister(phone,password,checkCode,token,language).subscribe(new Observer<Register>() {
            private Disposable disposable;
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull Register register) {
                removeDisposable(disposable);
                getMView().hideMyProgressDialog();
                if(register!=null){
                    if (register.getCode()==200){
                        getMView().registerSuccess(phone,password,checkCode);
                        // After registering, the same phone and hashed password are used to log
                        // in, so the user ends up signed in.
                        requestLogin(phone,password,language);
                    }
                    else{
                        getMView().otherRequestInfo(register.getCode(),register.getMsg());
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

    @Override
    void requestLogin(final String phone, final String password, String language) {
        getMView().showMyProgressDialog();

        // login comes from LoginModel and takes its arguments in the order phone, password,
        // language, token.
        registerModel.login(phone,password,language,token).subscribe(new Observer<Login>() {
            private Disposable disposable;
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull Login login) {
                removeDisposable(disposable);
                if(login!=null){
                    if (login.getCode()==200){
                        // The server's user ID and new token go to the view, together with the
                        // hashed password and typed phone passed in to this call.
                        getMView().loginSuccess(login.getUser_id(),password,login.getToken(),phone);
                    }
                    else{
                        getMView().otherRequestInfo(login.getCode(),login.getMsg());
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
        // The request methods use registerModel directly, so they must not be called after this.
        if(null != registerModel){
            registerModel=null;
        }
    }
}
