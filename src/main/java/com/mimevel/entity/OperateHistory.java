package com.mimevel.entity;

import java.util.List;

/** Reply to history/heater: hourly temperature and power history of a device. */
public class OperateHistory {

    /** Server status code; 200 means success, 401 means the login has expired. */
    private int code;
    /** History rows; a list, not an object. */
    private List<DataBean> data;

    /**
     * Returns 0 when the reply had no code, which matches neither 200 nor 401.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Null when data was absent. Check it before charting the rows.
     */
    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /** One history row. */
    public static class DataBean {

        /** Room temperature. */
        private float temperature;
        /** Target temperature. */
        private float target_temp;
        /** Energy used. */
        private float kwh;
        /** Power draw. */
        private float power;
        /** Time of the row as a GMT string. */
        private String time;

        /**
         * Every float here is 0.0 when its key is absent, so a missing reading cannot be told
         * apart from a real zero.
         */
        public float getTemperature() {
            return temperature;
        }

        public void setTemperature(float temperature) {
            this.temperature = temperature;
        }

        public float getTarget_temp() {
            return target_temp;
        }

        public void setTarget_temp(float target_temp) {
            this.target_temp = target_temp;
        }

        public float getKwh() {
            return kwh;
        }

        public void setKwh(float kwh) {
            this.kwh = kwh;
        }

        public float getPower() {
            return power;
        }

        public void setPower(float power) {
            this.power = power;
        }

        /**
         * Returned unparsed, still as GMT text. Conversion to local time happens outside this
         * class.
         */
        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
