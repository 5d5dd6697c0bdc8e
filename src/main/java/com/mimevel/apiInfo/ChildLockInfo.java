package com.mimevel.apiInfo;

/** Request body for device/thermostat/childlock: turns the child lock on or off. */
public class ChildLockInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Thermostat and the lock flag. */
    public static class DataBean {

        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;
        /** Id of the device the request targets. */
        private String device_id;
        /** Child lock flag, 1 = on, 0 = off. */
        private int childlock;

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
         * childlock is an int, not a boolean, so a body built without calling setChildlock sends 0
         * and turns the lock off.
         */
        public int getChildlock() {
            return childlock;
        }

        public void setChildlock(int childlock) {
            this.childlock = childlock;
        }
    }
}
