package com.mimevel.entity;

import java.util.List;

/** Reply to login_after/light/gate/get: the gateways of the user. */
public class GetGateway {

    /** Server status code; 200 means success, 401 means the login has expired. */
    private int code;
    /** Payload; code 21003 means there are no gateways. */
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

    /**
     * May be null, for example when code is 21003 and there are no gateways.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Wraps the gateway list under the light_gate key. */
    public static class DataBean {

        /** Gateways of the user. */
        private List<LightGateBean> light_gate;

        /**
         * Returns the stored list itself, not a copy. It is null when the key is missing.
         */
        public List<LightGateBean> getLight_gate() {
            return light_gate;
        }

        public void setLight_gate(List<LightGateBean> light_gate) {
            this.light_gate = light_gate;
        }

        /**
         * One gateway. Also built locally after a gateway is added, so it has a no-arg constructor
         * and setters.
         */
        public static class LightGateBean {

            /** Id of the gateway. */
            private String device_id;
            /** LAN IP address of the gateway. */
            private String gate_ip;
            /** Display name. */
            private String tag;
            /** Always "light_gate". */
            private String device_type;
            /** Owner of the gateway. */
            private String user_id;
            /** Online flag; the getter is isIs_online so Kotlin sees isIs_online. */
            private boolean is_online;

            /**
             * The id is stored as given. Nothing here checks it.
             */
            public String getDevice_id() {
                return device_id;
            }

            public void setDevice_id(String device_id) {
                this.device_id = device_id;
            }

            /**
             * Stored as text as given. Nothing here checks that it is an address.
             */
            public String getGate_ip() {
                return gate_ip;
            }

            public void setGate_ip(String gate_ip) {
                this.gate_ip = gate_ip;
            }

            public String getTag() {
                return tag;
            }

            public void setTag(String tag) {
                this.tag = tag;
            }

            public String getDevice_type() {
                return device_type;
            }

            public void setDevice_type(String device_type) {
                this.device_type = device_type;
            }

            public String getUser_id() {
                return user_id;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            /**
             * A reply without is_online reads as false, so the gateway shows as offline.
             */
            public boolean isIs_online() {
                return is_online;
            }

            /**
             * Beans built locally stay offline until this is called.
             */
            public void setIs_online(boolean is_online) {
                this.is_online = is_online;
            }
        }
    }
}
