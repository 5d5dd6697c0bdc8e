package com.mimevel.apiInfo;

/** Request body for login_after/is_new_version: asks whether a newer app version exists. */
public class UpdateInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** User id and the client platform. */
    public static class DataBean {

        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;
        /**
         * Client platform as a number (the app sends 2); unlike device fields elsewhere this is an
         * int.
         */
        private int device_type;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public int getDevice_type() {
            return device_type;
        }

        /**
         * If never set, this stays 0 rather than the 2 the app sends. As an int it is written as a
         * number, unlike the String device_type fields elsewhere.
         */
        public void setDevice_type(int device_type) {
            this.device_type = device_type;
        }
    }
}
