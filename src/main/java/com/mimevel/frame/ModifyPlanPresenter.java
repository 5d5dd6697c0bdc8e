/*
 * Sends an edited weekly plan to the server through the PlanModel of this package and reports the
 * outcome to the bound view. The progress dialog is shown before the request and hidden on every
 * result or error. The subscription is registered when it starts and removed as soon as a result
 * or error arrives.
 */
package com.mimevel.frame;

import com.mimevel.entity.ModifyPlan;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public class ModifyPlanPresenter extends ModifyPlanContract.Presenter {

    private PlanModel myPlanModel;
    private String token;

    public ModifyPlanPresenter(String token) {
        // The token is stored per presenter and passed with each request.
        this.token = token;
        myPlanModel = new PlanModel();
    }

    @Override
    void modifyPlan(String userID, String deviceID, int week, final com.mimevel.entity.PlanModel planModel) {
        getMView().showMyProgressDialog();
        /**向服务器发起请求，修改计划*/
        myPlanModel.modifyPlan(userID, deviceID, week, planModel, token).subscribe(new Observer<ModifyPlan>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull ModifyPlan modifyPlan) {
                removeDisposable(disposable);
                if (modifyPlan != null) {
                    // Code 200 hands back the plan that was submitted, not a copy from the server;
                    // a null result only hides the progress dialog.
                    if (modifyPlan.getCode() == 200) {
                        getMView().modifyPlanSuccess(planModel);
                    } else {
                        getMView().otherRequestInfo(modifyPlan.getCode(), modifyPlan.getMsg());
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
        // The request model is dropped on unbind, so modifyPlan must not run after that.
        myPlanModel = null;
    }
}
