package com.mimevel.apiInfo;

/** Request body for device/curtain/control: moves a curtain to a given position. */
public class CurtainControlInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Curtain and the position to move to. */
    public static class DataBean {

        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;
        /** Id of the curtain the command is sent to. */
        private String curtain_id;
        /** Target position; a float here, while the curtain responses report an int. */
        private float status;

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

        public float getStatus() {
            return status;
        }

        /**
         * status is a float, so a position of 50 is sent as 50.0, while the curtain responses
         * report 50 as an int.
         */
        public void setStatus(float status) {
            this.status = status;
        }
    }
}
