package com.mimevel.entity;

/** Reply to device/thermostat/get: the current state of one thermostat. */
public class DeviceDetail {

    /** Server status code; 200 means success, 401 means the login has expired. */
    private int code;
    /** Message text from the server, shown to the user on failure. */
    private String msg;
    /** Thermostat state. */
    private DataBean data;

    /**
     * A missing code reads as 0, which is neither 200 nor 401.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Null when the reply has no data object. Check this before reading any state.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Thermostat state as reported by the device. */
    public static class DataBean {

        /** Child lock flag, 1 = on. */
        private int childlock;
        /** Current room temperature. */
        private float temperature;
        /** Target temperature. */
        private float target_temp;
        /** Heating level in percent (0, 25, 50, 75, 100). */
        private int heat_state;
        /** 1 when the device supports child protection. */
        private int childprotect_support;
        /** Child protection flag, 1 = on. */
        private int childprotect;
        /** Current power draw. */
        private float power;
        /** Energy used. */
        private float kwh;
        /** Power state, 1 = on. */
        private int on_off;
        /** Working mode such as "manu", "auto" or "ecq". */
        private String model;

        /**
         * A missing key reads as 0, so it shows as off.
         */
        public int getChildlock() {
            return childlock;
        }

        public void setChildlock(int childlock) {
            this.childlock = childlock;
        }

        public float getTemperature() {
            return temperature;
        }

        public void setTemperature(float temperature) {
            this.temperature = temperature;
        }

        /**
         * Kept as a float, so half degrees such as 21.5 hold exactly.
         */
        public float getTarget_temp() {
            return target_temp;
        }

        public void setTarget_temp(float target_temp) {
            this.target_temp = target_temp;
        }

        /**
         * Only multiples of 25 from 0 to 100 are expected. Nothing here enforces that.
         */
        public int getHeat_state() {
            return heat_state;
        }

        public void setHeat_state(int heat_state) {
            this.heat_state = heat_state;
        }

        /**
         * Read this before childprotect, which only means something when this is 1. A missing key
         * reads as 0, meaning not supported.
         */
        public int getChildprotect_support() {
            return childprotect_support;
        }

        public void setChildprotect_support(int childprotect_support) {
            this.childprotect_support = childprotect_support;
        }

        /**
         * A missing key reads as 0, so it shows as off.
         */
        public int getChildprotect() {
            return childprotect;
        }

        public void setChildprotect(int childprotect) {
            this.childprotect = childprotect;
        }

        public float getPower() {
            return power;
        }

        public void setPower(float power) {
            this.power = power;
        }

        public float getKwh() {
            return kwh;
        }

        public void setKwh(float kwh) {
            this.kwh = kwh;
        }

        /**
         * A missing key reads as 0, so the device shows as off.
         */
        public int getOn_off() {
            return on_off;
        }

        public void setOn_off(int on_off) {
            this.on_off = on_off;
        }

        /**
         * Null when the key is missing. Compare with the literal codes, not display text.
         */
        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }
    }
}
