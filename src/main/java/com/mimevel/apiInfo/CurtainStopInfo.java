package com.mimevel.apiInfo;

/** Request body for device/curtain/stop: stops a moving curtain. */
public class CurtainStopInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** User id and curtain id. */
    public static class DataBean {

        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;
        /** Id of the curtain the command is sent to. */
        private String curtain_id;

        /**
         * The same fields as CurtainCloseInfo; only the endpoint makes this a stop command.
         */
        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getCurtain_id() {
            return curtain_id;
        }

        public void setCurtain_id(String curtain_id) {
            this.curtain_id = curtain_id;
        }
    }
}
