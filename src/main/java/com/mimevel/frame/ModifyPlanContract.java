/*
 * Pairs the plan-editing screen's view callbacks with a presenter whose one request takes a user
 * id, device id, weekday and the four-slot plan.
 */
package com.mimevel.frame;

/**
 * description: 修改计划契约类
 */
public interface ModifyPlanContract {
    interface ModifyPlanView extends BaseView{
        //保存计划
        void modifyPlan();
        //保存计划成功
        void modifyPlanSuccess(com.mimevel.entity.PlanModel planModel);
    }

    abstract class Presenter extends BasePresenter<ModifyPlanView>{
        abstract void modifyPlan(String id, String deviceID, int week, com.mimevel.entity.PlanModel planModel);
    }

}
