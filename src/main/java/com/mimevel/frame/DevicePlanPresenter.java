/*
 * Loads a device's plan through the frame package's PlanModel and reports the outcome to the bound
 * DevicePlanView. requestPlan shows the progress dialog, then routes the response by its code. A
 * code of 200 with a schema goes to requestPlanSuccess, 200 without one goes to planEmpty, and any
 * other code goes to otherRequestInfo. A stream error hides the dialog and goes to loadFail.
 */
package com.mimevel.frame;

import com.mimevel.entity.DevicePlan;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public class DevicePlanPresenter extends DevicePlanContract.Presenter {
    private PlanModel planModel;
    private String token;

    public DevicePlanPresenter(String token) {
        // The token is stored once and sent with every plan request.
        this.token = token;
        planModel = new PlanModel();
    }

    @Override
    void requestPlan(String userId, String deviceId) {
        getMView().showMyProgressDialog();
        planModel.devicePlan(userId, deviceId, token)
                .subscribe(new Observer<DevicePlan>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                        // The subscription is registered while the request is in flight and
                        // removed once onNext or onError runs.
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(@NonNull DevicePlan devicePlan) {
                        removeDisposable(disposable);
                        // A null response reaches no result callback, but the dialog is still
                        // hidden below.
                        if (devicePlan != null) {
                            if (devicePlan.getCode() == 200) {
                                DevicePlan.SchemaBean schema = devicePlan.getSchema();
                                if (schema != null) {
                                    getMView().requestPlanSuccess(schema);
                                } else {
                                    getMView().planEmpty();
                                }

                            } else {
                                getMView().otherRequestInfo(devicePlan.getCode(), devicePlan.getMsg());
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
        planModel = null;
    }
}
