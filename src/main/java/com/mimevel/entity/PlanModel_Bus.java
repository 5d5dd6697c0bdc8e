package com.mimevel.entity;

/** EventBus event posted when a day plan was edited, so the weekly plan list can refresh. */
public class PlanModel_Bus {

    /** Row of the edited day; -1 means reload the whole plan. */
    private int position;
    /** The edited day plan. */
    private PlanModel planModel;

    /**
     * Defaults to 0, the first row, so -1 for a full reload must be set explicitly.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Null when the event was posted without a plan.
     */
    public PlanModel getPlanModel() {
        return planModel;
    }

    public void setPlanModel(PlanModel planModel) {
        this.planModel = planModel;
    }
}
