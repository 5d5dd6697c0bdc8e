/*
 * Drives the curtain detail screen. Each method shows a progress dialog (requestDetail only when
 * asked), asks CurtainDetailModel for an observable built from the user id, the device id and the
 * stored token, and subscribes an anonymous Observer that turns the reply into view callbacks. A
 * reply with code 200 goes to a success callback, any other code goes to a callback that takes a
 * message and a code, and a thrown error goes to a failure callback with the exception message.
 * Every subscription is registered with the base presenter through addDisposable when it starts,
 * and removed again in onError.
 */
package com.mimevel.frame;

import com.mimevel.entity.CurtainClose;
import com.mimevel.entity.CurtainControl;
import com.mimevel.entity.CurtainOpen;
import com.mimevel.entity.CurtainStatus;
import com.mimevel.entity.CurtainStop;
import com.mimevel.entity.ModifyMode;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public class CurtainDetailPresenter extends CurtainDetailContract.Presenter {

    /**
     * Sent with every request as a separate argument from the request body. The constructor
     * replaces the empty default with the value it is given, null included.
     */
    private String token = "";
    /**
     * Created in the constructor and set to null in unBindView. Every request method dereferences
     * it, so no request may start after unbinding.
     */
    private CurtainDetailModel detailModel;

    public CurtainDetailPresenter(String token) {
        this.token = token;
        detailModel = new CurtainDetailModel();
    }

    /**
     * Fetches the current curtain status. isShowDialog marks a foreground load: only then is the
     * progress dialog shown and hidden. The flag is also handed to detailOtherInfo and
     * detailFailed so the view knows which kind of load failed. For example, requestDetail(u, d,
     * false) makes no dialog calls but still reports success or failure.
     */
    @Override
    void requestDetail(String mUserId, String device_id, boolean isShowDialog) {
        if (isShowDialog) {
            this.getMView().showMyProgressDialog();
        }
        detailModel.curatinStatus(mUserId, device_id, token).subscribe(new Observer<CurtainStatus>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // Kept so onError can remove exactly this subscription from the presenter's
                // tracked set.
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull CurtainStatus curtainStatus) {
                // RxJava 2 never delivers null items, so this guard is defensive. A null reply
                // would skip both callbacks, and only the dialog step below would run.
                if (curtainStatus != null) {
                    // 200 is the only code treated as success. For example, a reply with code 500
                    // goes to detailOtherInfo with its message, the code and the dialog flag.
                    if (curtainStatus.getCode() == 200) {
                        getMView().detailSuccess(curtainStatus.getStatus());
                    } else {
                        getMView().detailOtherInfo(curtainStatus.getMsg(), curtainStatus.getCode(), isShowDialog);
                    }
                }

                // Runs after either branch, so the dialog closes whatever code came back.
                if (isShowDialog) {
                    getMView().hideMyProgressDialog();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // The errored subscription is finished, so it leaves the tracked set before the
                // view is told.
                removeDisposable(disposable);
                getMView().detailFailed(e.getMessage(), isShowDialog);
                if (isShowDialog) {
                    getMView().hideMyProgressDialog();
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Sends an open command, always behind the progress dialog. A non-200 reply goes to the shared
     * otherRequestInfo callback with the code first and the message second. A transport error goes
     * to loadFail.
     */
    @Override
    void openCurtain(String mUserId, String device_id) {
        this.getMView().showMyProgressDialog();
        detailModel.openCurtain(mUserId, device_id, token).subscribe(new Observer<CurtainOpen>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull CurtainOpen curtainOpen) {
                if (curtainOpen != null) {
                    if (curtainOpen.getCode() == 200) {
                        getMView().openCurtainSuccess();
                    } else {
                        getMView().otherRequestInfo(curtainOpen.getCode(), curtainOpen.getMsg());
                    }
                }

                // Runs for success, non-200 and null replies alike, closing the dialog opened at
                // the start of the method.
                getMView().hideMyProgressDialog();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                removeDisposable(disposable);
                getMView().loadFail(e.getMessage());
                getMView().hideMyProgressDialog();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Same flow as openCurtain, against the model's close call. The success callback
     * closeCurtainSuccess takes no data.
     */
    @Override
    void closeCurtain(String mUserId, String device_id) {
        this.getMView().showMyProgressDialog();
        detailModel.closeCurtain(mUserId, device_id, token).subscribe(new Observer<CurtainClose>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull CurtainClose curtainClose) {
                if (curtainClose != null) {
                    if (curtainClose.getCode() == 200) {
                        getMView().closeCurtainSuccess();
                    } else {
                        getMView().otherRequestInfo(curtainClose.getCode(), curtainClose.getMsg());
                    }
                }
                getMView().hideMyProgressDialog();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                removeDisposable(disposable);
                getMView().loadFail(e.getMessage());
                getMView().hideMyProgressDialog();
            }

            @Override
            public void onComplete() {
            }
        });

    }

    /**
     * Same flow again, except that success passes the status field carried by the reply to
     * stopCurtainSuccess.
     */
    @Override
    void stopCurtain(String mUserId, String device_id) {
        this.getMView().showMyProgressDialog();
        detailModel.stopCurtain(mUserId, device_id, token).subscribe(new Observer<CurtainStop>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull CurtainStop curtainStop) {
                if (curtainStop != null) {
                    if (curtainStop.getCode() == 200) {
                        getMView().stopCurtainSuccess(curtainStop.getStatus());
                    } else {
                        // In onNext, the dialog is hidden after this branch for every response.
                        getMView().otherRequestInfo(curtainStop.getCode(), curtainStop.getMsg());
                    }
                }
                getMView().hideMyProgressDialog();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                removeDisposable(disposable);
                getMView().loadFail(e.getMessage());
                getMView().hideMyProgressDialog();
            }

            @Override
            public void onComplete() {
            }
        });

    }

    /**
     * Sends a target value for the curtain. The requested status, not a value from the reply, is
     * echoed to controlSuccess, controlOtherInfo and controlFailed, so each callback knows which
     * target the request was for. For example, a call with 0.5f reports 0.5f whichever way it
     * ends.
     */
    @Override
    void requestControl(String mUserId, String device_id, float status) {
        this.getMView().showMyProgressDialog();
        detailModel.controlCurtain(mUserId, device_id, status, token).subscribe(new Observer<CurtainControl>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull CurtainControl curtainControl) {
                if (curtainControl != null) {
                    if (curtainControl.getCode() == 200) {
                        getMView().controlSuccess(status);
                    } else {
                        getMView().controlOtherInfo(curtainControl.getCode(), curtainControl.getMsg(), status);
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                removeDisposable(disposable);
                getMView().controlFailed(e.getMessage(), status);
                getMView().hideMyProgressDialog();
            }

            @Override
            public void onComplete() {
            }
        });

    }

    /**
     * Changes the device mode. On code 200 the mode string passed in is handed to setModeSuccess,
     * because the reply is only checked for its code.
     */
    @Override
    void setDeviceMode(String mUserId, String device_id, String mode) {
        this.getMView().showMyProgressDialog();
        detailModel.modifyMode(mUserId, device_id, mode, token).subscribe(new Observer<ModifyMode>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull ModifyMode modifyMode) {
                // The single reply ends this request, so the subscription is removed from the
                // tracked set here as well as in onError.
                removeDisposable(disposable);
                if (modifyMode != null) {

                    if (modifyMode.getCode() == 200) {
                        getMView().setModeSuccess(mode);
                    } else {
                        getMView().otherRequestInfo(modifyMode.getCode(), modifyMode.getMsg());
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

    /**
     * Runs the base unbinding first, then drops the model. Any request method called afterwards
     * throws NullPointerException when it reaches detailModel.
     */
    @Override
    public void unBindView() {
        super.unBindView();
        detailModel = null;
    }
}
