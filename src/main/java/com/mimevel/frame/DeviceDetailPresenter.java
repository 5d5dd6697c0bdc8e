/*
 * Drives the device detail screen. Each request method asks DeviceDetailModel for an observable
 * built from the user id, the device id, a setting value and the stored token, then subscribes an
 * anonymous Observer that maps the single reply to view callbacks. Code 200 means success, any
 * other code is reported with its message, and an exception goes to a failure callback. Every
 * subscription is added to the presenter's tracked set when it starts and removed when its reply
 * or error arrives. The mode, child mode and power requests use model methods inherited by
 * DeviceDetailModel.
 */
package com.mimevel.frame;

import com.mimevel.entity.ChildLock;
import com.mimevel.entity.ChildMode;
import com.mimevel.entity.DeviceDetail;
import com.mimevel.entity.ModifyMode;
import com.mimevel.entity.ModifyTemp;
import com.mimevel.entity.Switch_;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public class DeviceDetailPresenter extends DeviceDetailContract.Presenter {

    /**
     * Created in the constructor and nulled in unBindView, so requests are only valid while the
     * view is bound.
     */
    private DeviceDetailModel deviceDetailModel;
    /**
     * Passed to every model call alongside, not inside, the request body.
     */
    private String token = "";

    public DeviceDetailPresenter(String token) {
        this.token = token;
        deviceDetailModel = new DeviceDetailModel();
    }

    /**
     * Loads the device's details. With isShowDialog true, the progress dialog wraps the request
     * and non-200 codes are shown through deviceOtherInfo. With false, no dialog calls are made
     * and a non-200 reply is dropped silently. A transport error reaches deviceFailed in both
     * cases.
     */
    @Override
    void requesDeviceInfo(String mUserId, String device_id, boolean isShowDialog) {
        if (isShowDialog) {
            this.getMView().showMyProgressDialog();
        }

        deviceDetailModel.deviceDetail(mUserId, device_id, token).subscribe(new Observer<DeviceDetail>() {

            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull DeviceDetail deviceDetail) {
                // The one reply ends this request, so its subscription leaves the tracked set
                // before the view is updated.
                removeDisposable(disposable);
                // RxJava 2 never delivers null items, so this guard and the matching ones in the
                // other onNext methods are defensive.
                if (deviceDetail != null) {
                    if (deviceDetail.getCode() == 200) {
                        DeviceDetail.DataBean data = deviceDetail.getData();
                        // A 200 reply without data produces no callback; only the dialog step
                        // below runs.
                        if (data != null) {
                            getMView().deviceInfoSuccess(data, isShowDialog);
                        }
                    } else {
                        if(isShowDialog) {
                            getMView().deviceOtherInfo(deviceDetail.getMsg(), deviceDetail.getCode());
                        }
                    }
                }
                if (isShowDialog) {
                    getMView().hideMyProgressDialog();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                removeDisposable(disposable);
                getMView().deviceFailed(e.getMessage());
                if (isShowDialog){
                    getMView().hideMyProgressDialog();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Sets a target temperature. On 200 the requested target_temp, not a value from the reply,
     * goes to controlTempSuccess. For example, asking for 22.0f reports 22.0f.
     */
    @Override
    void controlTemp(String mUserId, String device_id, float target_temp) {
        this.getMView().showMyProgressDialog();

        deviceDetailModel.modifyTemp(mUserId, device_id, target_temp, token).subscribe(new Observer<ModifyTemp>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull ModifyTemp modifyTemp) {
                removeDisposable(disposable);
                if (modifyTemp != null) {
                    if (modifyTemp.getCode() == 200) {
                        getMView().controlTempSuccess(target_temp);
                    } else {
                        getMView().otherRequestInfo(modifyTemp.getCode(), modifyTemp.getMsg());
                    }
                }
                // Closes the dialog for success, non-200 and null replies alike.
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
     * Sends the child lock value. On 200 it reports a boolean derived from the requested value:
     * childlock 0 gives chilidLockSuccess(true), and any other value, such as 1, gives false.
     */
    @Override
    void setChildLock(String mUserId, String device_id, int childlock) {
        this.getMView().showMyProgressDialog();

        deviceDetailModel.childLock(mUserId, device_id, childlock, token).subscribe(new Observer<ChildLock>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull ChildLock childLock) {
                removeDisposable(disposable);
                if (childLock != null) {
                    if (childLock.getCode() == 200) {
                        if (childlock == 0) {
                            getMView().chilidLockSuccess(true);
                        } else {
                            getMView().chilidLockSuccess(false);
                        }
                    } else {
                        getMView().otherRequestInfo(childLock.getCode(), childLock.getMsg());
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
     * Sends a new mode string. On 200 the requested mode is echoed to setModeSuccess, because the
     * reply is only checked for its code.
     */
    @Override
    void setDeviceMode(String mUserId, String device_id, String mode) {
        this.getMView().showMyProgressDialog();
        deviceDetailModel.modifyMode(mUserId, device_id, mode, token).subscribe(new Observer<ModifyMode>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull ModifyMode modifyMode) {
                removeDisposable(disposable);
                if (modifyMode != null) {
                    if (modifyMode.getCode() == 200) {
                        getMView().setModeSuccess(mode);
                    } else {
                        getMView().otherRequestInfo(modifyMode.getCode(), modifyMode.getMsg());
                        getMView().hideMyProgressDialog();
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
     * Sends the child mode number and, on 200, echoes the requested children value to
     * setChildModeSuccess.
     */
    @Override
    void setChildMode(String mUserId, String device_id, int children) {
        this.getMView().showMyProgressDialog();

        deviceDetailModel.setChildMode(mUserId,device_id,children ,token).subscribe(new Observer<ChildMode>() {
            private Disposable disposable;
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(ChildMode childMode) {

                removeDisposable(disposable);
                if (childMode != null) {
                    if (childMode.getCode() == 200) {
                        getMView().setChildModeSuccess(children);
                    } else {
                        getMView().otherRequestInfo(childMode.getCode(), childMode.getMsg());
                    }
                }
                getMView().hideMyProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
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
     * Sends the power value. On 200, power 1 becomes setSwitchSuccess(true) and any other value,
     * for example 0, becomes false.
     */
    @Override
    void setSwitch(String mUserId, String device_id, int power) {
        this.getMView().showMyProgressDialog();

        deviceDetailModel.deviceSwitch(mUserId, device_id, power, token).subscribe(new Observer<Switch_>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull Switch_ switch_) {
                removeDisposable(disposable);
                if (switch_ != null) {

                    if (switch_.getCode() == 200) {
                        if (power == 1) {
                            getMView().setSwitchSuccess(true);
                        } else {
                            getMView().setSwitchSuccess(false);
                        }
                    } else {
                        getMView().otherRequestInfo(switch_.getCode(), switch_.getMsg());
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
     * Runs the base unbinding, then drops the model. A request method called afterwards throws
     * NullPointerException at deviceDetailModel.
     */
    @Override
    public void unBindView() {
        super.unBindView();
        if (deviceDetailModel != null) {
            deviceDetailModel = null;
        }
    }
}
