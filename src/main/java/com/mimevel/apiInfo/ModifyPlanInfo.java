package com.mimevel.apiInfo;

import com.mimevel.entity.PlanModel;

/** Request body for device/thermostat/schema/modify: replaces the plan of one weekday. */
public class ModifyPlanInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    /**
     * Null until setData runs.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Thermostat, weekday and the new plan for that day. */
    public static class DataBean {

        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;
        /** Id of the device the request targets. */
        private String device_id;
        /** Weekday 1..7; callers send 0 when the day name matched none. */
        private int day;
        /** Plan of the day; an object here, whereas ModifyModeInfo.schema is a mode name. */
        private PlanModel schema;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getDevice_id() {
            return device_id;
        }

        /**
         * Stored as given. This id picks the thermostat whose day plan is replaced.
         */
        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public int getDay() {
            return day;
        }

        /**
         * A primitive int, 0 until set. 0 is outside 1..7 and is the same value callers send for
         * an unmatched day name.
         */
        public void setDay(int day) {
            this.day = day;
        }

        public PlanModel getSchema() {
            return schema;
        }

        /**
         * Keeps the PlanModel reference, so changing that object before the request is sent
         * changes the plan that goes out.
         */
        public void setSchema(PlanModel schema) {
            this.schema = schema;
        }
    }
}
