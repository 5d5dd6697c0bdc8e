package com.mimevel.apiInfo;

import com.mimevel.entity.MyDeviceBean;

import java.util.List;

/** Request body for login_after/light/gate/refresh: uploads what a gateway currently reports. */
public class RefreshGatewayInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Gateway id plus the switches, channels and locks read from the gateway. */
    public static class DataBean {

        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;
        /** Id of the gateway. */
        private String gate_id;
        /** Light switches found on the gateway. */
        private List<MyDeviceBean> light_switch;
        /** Channels of those switches. */
        private List<MyDeviceBean> switch_channel;
        /** Door locks found on the gateway. */
        private List<MyDeviceBean> lock;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getGate_id() {
            return gate_id;
        }

        public void setGate_id(String gate_id) {
            this.gate_id = gate_id;
        }

        public List<MyDeviceBean> getLight_switch() {
            return light_switch;
        }

        /**
         * The list is stored by reference, not copied, so the caller must not change it until the
         * request is built. An unset list stays null rather than empty.
         */
        public void setLight_switch(List<MyDeviceBean> light_switch) {
            this.light_switch = light_switch;
        }

        public List<MyDeviceBean> getSwitch_channel() {
            return switch_channel;
        }

        /**
         * Channels go in their own list; nothing here ties a channel entry to the switch entry it
         * belongs to.
         */
        public void setSwitch_channel(List<MyDeviceBean> switch_channel) {
            this.switch_channel = switch_channel;
        }

        public List<MyDeviceBean> getLock() {
            return lock;
        }

        /**
         * Same rule as the other lists: it is held by reference and stays null if never set.
         */
        public void setLock(List<MyDeviceBean> lock) {
            this.lock = lock;
        }
    }
}
