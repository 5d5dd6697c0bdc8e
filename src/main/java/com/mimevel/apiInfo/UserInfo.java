package com.mimevel.apiInfo;

/**
 * Request body for login_after/userinfo: asks for the profile of the signed-in user (MineFragment).
 */
public class UserInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    /**
     * Null until setData is called. The user id then never reaches the request.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Only the user id is known to be needed. */
    public static class DataBean {

        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;

        public String getUser_id() {
            return user_id;
        }

        /**
         * The phone number is stored as given. Nothing here checks its format.
         */
        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
