/*
 * Runs the forgot-password flow for its view: request a code, check the submitted code and, when
 * the check returns 200, go straight on to the reset with the same phone, password and code. Each
 * request's Disposable goes to the base presenter's addDisposable on subscribe and is removed
 * again on the first result or error. The progress dialog that checkCode shows stays open through
 * the follow-on forgotPwd call and is hidden when that call finishes, or earlier if the check does
 * not return 200. Every response code other than 200, and 400 where it is handled, is passed with
 * its message to otherRequestInfo.
 */
package com.mimevel.frame;

import com.mimevel.entity.CheckCode;
import com.mimevel.entity.ForgotPwd;
import com.mimevel.entity.GetCode;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public class ForgotPwdPresenter extends ForgotPwdContract.Presenter
{
    private ForgotPwdModel forgotPwdModel;
    /**
     * Set once in the constructor and passed to every model call.
     */
    private String token;

    public ForgotPwdPresenter(String token)
    {
        this.token = token;
        forgotPwdModel = new ForgotPwdModel();
    }

    @Override
    void getCode(String phone , final int type)
    {
        // Both onNext and onError below hide this dialog again.
        getMView().showMyProgressDialog();
        forgotPwdModel.getCode(phone , token , type).subscribe(new Observer<GetCode>() {
            private Disposable disposable;
            @Override
            public void onSubscribe(@NonNull Disposable d)
            {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull GetCode getCode)
            {
                // The request gives a single response, so its Disposable is removed before the
                // result is handled.
                removeDisposable(disposable);
                if (null != getCode)
                {
                    // 200 means the code was sent. Any other value, such as 400 or 401, goes
                    // unchanged to the view with the server message.
                    if (200 == getCode.getCode())
                    {
                        getMView().getCodeSuccess();
                    }
                    else
                    {
                        getMView().otherRequestInfo(getCode.getCode() , getCode.getMsg());
                    }
                }
                // Hidden after any non-null or null response, so the dialog never stays open on
                // this path.
                getMView().hideMyProgressDialog();
            }

            @Override
            public void onError(@NonNull Throwable e)
            {
                removeDisposable(disposable);
                getMView().hideMyProgressDialog();
                getMView().loadFail(e.getMessage());
            }

            @Override
            public void onComplete()
            {

            }
        });
    }

    @Override
    void checkCode(final String phone , final String password , final String verificationCode)
    {
        // This dialog is not hidden when the check returns 200, so it also covers the forgotPwd
        // request started below.
        getMView().showMyProgressDialog();
        forgotPwdModel.checkCode(phone , password , verificationCode , token).subscribe(new Observer<CheckCode>() {
            private Disposable disposable;
            @Override
            public void onSubscribe(@NonNull Disposable d)
            {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull CheckCode checkCode)
            {
                removeDisposable(disposable);
                if (null != checkCode)
                {
                    // For example, 200 notifies the view and starts the reset, 400 reports a wrong
                    // code and 500 is forwarded with its message. The last two close the dialog
                    // here.
                    if (200 == checkCode.getCode())
                    {
                        getMView().checkCodeSuccess();
                        forgotPwd(phone , password , verificationCode);
                    }
                    else if(400 == checkCode.getCode())
                    {
                        getMView().hideMyProgressDialog();
                        getMView().chechCodeFailed();
                    }
                    else
                    {
                        getMView().hideMyProgressDialog();
                        getMView().otherRequestInfo(checkCode.getCode() , checkCode.getMsg());
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e)
            {
                removeDisposable(disposable);
                getMView().hideMyProgressDialog();
                getMView().loadFail(e.getMessage());
            }

            @Override
            public void onComplete()
            {

            }
        });
    }

    @Override
    void forgotPwd(String phone , String password , String verificationCode)
    {
        forgotPwdModel.forgotPwd(phone , password , verificationCode , token).subscribe(new Observer<ForgotPwd>() {
            private Disposable disposable;
            @Override
            public void onSubscribe(@NonNull Disposable d)
            {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull ForgotPwd forgotPwd)
            {
                removeDisposable(disposable);
                if (null != forgotPwd)
                {
                    // 200 means the password was changed and 400 means the reset was refused. Any
                    // other code is forwarded.
                    if (200 == forgotPwd.getCode())
                    {
                        getMView().requestSuccess();
                    }
                    else if(400 == forgotPwd.getCode())
                    {
                        getMView().modifyPwdFailed();
                    }
                    else
                    {
                        getMView().otherRequestInfo(forgotPwd.getCode() , forgotPwd.getMsg());
                    }
                }
                // Closes the dialog that checkCode opened.
                getMView().hideMyProgressDialog();
            }

            @Override
            public void onError(@NonNull Throwable e)
            {
                removeDisposable(disposable);
                getMView().hideMyProgressDialog();
                getMView().loadFail(e.getMessage());
            }

            @Override
            public void onComplete()
            {

            }
        });
    }

    @Override
    public void unBindView()
    {
        // The view is unbound first, then the model reference is dropped. Any model call after
        // this point would find it null.
        super.unBindView();
        if (null != forgotPwdModel)
        {
            forgotPwdModel = null;
        }
    }
}
