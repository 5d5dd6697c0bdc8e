package com.mimevel.apiInfo;

/** Request body for device/switch/close: turns off one channel of a light switch. */
public class SwitchCloseInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Identifies one channel of a light switch behind a gateway, plus the wanted state. */
    public static class DataBean {

        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;
        /** Id of the switch channel. */
        private String device_id;
        /** Id of the gateway the switch hangs on. */
        private String gate_id;
        /** Index of the switch on the gateway. */
        private int device_index;
        /** Index of the channel on the switch. */
        private int switch_index;
        /** Wanted channel state as passed in by the caller. */
        private int status;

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

        public String getGate_id() {
            return gate_id;
        }

        /**
         * Needed together with both indexes to reach the channel; the bean does not check that the
         * indexes belong to this gateway.
         */
        public void setGate_id(String gate_id) {
            this.gate_id = gate_id;
        }

        public int getDevice_index() {
            return device_index;
        }

        /**
         * Both indexes default to 0, and an unset index looks the same as index 0, so both must be
         * copied from the device.
         */
        public void setDevice_index(int device_index) {
            this.device_index = device_index;
        }

        public int getSwitch_index() {
            return switch_index;
        }

        public void setSwitch_index(int switch_index) {
            this.switch_index = switch_index;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Any int is stored without a check.
         */
        public void setStatus(int status) {
            this.status = status;
        }
    }
}
