package com.mimevel.apiInfo;

/** Request body for device/thermostat/childprotect: turns child protection on or off. */
public class ChildModeInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Thermostat and the protection flag. */
    public static class DataBean {

        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;
        /** Id of the device the request targets. */
        private String device_id;
        /** Child protection flag, 1 = on, 0 = off. */
        private int childprotect;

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

        /**
         * childprotect is an int, so a body built without calling setChildprotect sends 0 and
         * turns protection off; only 1 turns it on.
         */
        public int getChildprotect() {
            return childprotect;
        }

        public void setChildprotect(int childprotect) {
            this.childprotect = childprotect;
        }
    }
}
