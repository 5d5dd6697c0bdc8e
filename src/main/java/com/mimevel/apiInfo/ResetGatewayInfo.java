package com.mimevel.apiInfo;

/** Request body for login_after/light/gate/reset: tells the server a gateway is being reset. */
public class ResetGatewayInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Gateway id and user id. */
    public static class DataBean {

        /** Id of the gateway; may be null. */
        private String gate_id;
        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;

        public String getGate_id() {
            return gate_id;
        }

        /**
         * Accepts null without a check, as the field comment allows; the value then stays null.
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
    }
}
