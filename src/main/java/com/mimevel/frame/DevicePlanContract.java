/*
 * Declares the plan screen's view callbacks and the presenter's single load call that connect
 * DevicePlanActivity and DevicePlanPresenter.
 */
package com.mimevel.frame;

import com.mimevel.entity.DevicePlan;

public interface DevicePlanContract {
    interface DevicePlanView extends BaseView {
        void requestPlan();

        void requestPlanSuccess(DevicePlan.SchemaBean planBean);

        void planEmpty();
    }

    abstract class Presenter extends BasePresenter<DevicePlanView> {
        abstract void requestPlan(String userId, String deviceId);
    }
}
