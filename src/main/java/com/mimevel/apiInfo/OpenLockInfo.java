package com.mimevel.apiInfo;

/** Request body for device/lock/open: opens a door lock with its password. */
public class OpenLockInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Lock, gateway and the password typed by the user. */
    public static class DataBean {

        /** Id of the lock. */
        private String device_id;
        /** Id of the gateway the lock hangs on. */
        private String gate_id;
        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;
        /** Unlock password typed by the user. */
        private String password;

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public String getGate_id() {
            return gate_id;
        }

        /**
         * The gateway id is stored apart from device_id; nothing here checks that the lock hangs
         * on this gateway.
         */
        public void setGate_id(String gate_id) {
            this.gate_id = gate_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getPassword() {
            return password;
        }

        /**
         * The password is kept as a plain String exactly as typed and is returned unchanged by the
         * getter. Nothing here clears it once the request is built.
         */
        public void setPassword(String password) {
            this.password = password;
        }
    }
}
