package com.mimevel.apiInfo;

/** Request body for login_after/light/gate/add: registers a light gateway. */
public class AddGatewayInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    /**
     * data stays null until setData is called; nothing here fills in defaults.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Wraps the gateway record under the light_gate key. */
    public static class DataBean {

        /** Gateway being added. */
        private LightGateBean light_gate;

        public LightGateBean getLight_gate() {
            return light_gate;
        }

        /**
         * The gateway fields sit two levels down, for example data.light_gate.device_id.
         */
        public void setLight_gate(LightGateBean light_gate) {
            this.light_gate = light_gate;
        }

        /** Gateway record as found on the local network. */
        public static class LightGateBean {

            /** Gateway id as reported by the gateway. */
            private String device_id;
            /** LAN IP address of the gateway. */
            private String gate_ip;
            /** Display name given by the user. */
            private String tag;
            /** Always "light_gate". */
            private String device_type;
            /** Share flag as text; new gateways send "false". */
            private String is_share;
            /** Free-text location; may be null. */
            private String location;
            /** Phone number of the signed-in user; the server uses it as the user id. */
            private String user_id;

            public String getDevice_id() {
                return device_id;
            }

            public void setDevice_id(String device_id) {
                this.device_id = device_id;
            }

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

            /**
             * is_share is text, so the request carries the string "false", not a JSON boolean.
             */
            public String getIs_share() {
                return is_share;
            }

            public void setIs_share(String is_share) {
                this.is_share = is_share;
            }

            public String getLocation() {
                return location;
            }

            public void setLocation(String location) {
                this.location = location;
            }

            /**
             * user_id holds the phone number, not a numeric account id, as in every other request
             * body here.
             */
            public String getUser_id() {
                return user_id;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }
        }
    }
}
