package com.mimevel.apiInfo;

/** Request body for device/thermostat/switch: powers a thermostat on or off. */
public class Switch_Info {

    /** Request payload, sent under the data key. */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Thermostat and the wanted power state. */
    public static class DataBean {

        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;
        /** Id of the device the request targets. */
        private String device_id;
        /** Power state, 1 = on, 0 = off. */
        private int on_off;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public int getOn_off() {
            return on_off;
        }

        /**
         * Any int is stored; values other than 1 and 0 are not rejected here. If this is never
         * called, the value stays 0, which means off.
         */
        public void setOn_off(int on_off) {
            this.on_off = on_off;
        }
    }
}
