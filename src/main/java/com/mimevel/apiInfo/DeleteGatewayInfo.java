package com.mimevel.apiInfo;

/** Request body for login_after/light/gate/delete: removes a gateway. */
public class DeleteGatewayInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Gateway id and share flag. */
    public static class DataBean {

        /** Id of the gateway. */
        private String device_id;
        /** Share flag as text; the app sends "false". */
        private String is_share;
        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;

        /**
         * Unlike AddGatewayInfo there is no light_gate wrapper: the fields sit directly under
         * data.
         */
        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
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

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
