package com.mimevel.apiInfo;

/** Request body for login_after/reset_pwd: changes the password of the signed-in user. */
public class ModifyPwdInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    /**
     * Null until setData runs.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** User id and the new password. */
    public static class DataBean {

        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;
        /** New password, already hashed and cut by the caller (MD5 substring 8..24). */
        private String password;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getPassword() {
            return password;
        }

        /**
         * Stored as given. The MD5 cut must already be applied before this call.
         */
        public void setPassword(String password) {
            this.password = password;
        }
    }
}
