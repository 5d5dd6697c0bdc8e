package com.mimevel.apiInfo;

/** Request body for login_before/login: signs in with phone number and password. */
public class LoginInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Null until setData runs.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    /** Credentials sent to the login endpoint. */
    public static class DataBean {

        /** Phone number typed by the user. */
        private String phone;
        /** Password as passed in by LoginModel; any hashing happens in the caller. */
        private String password;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPassword() {
            return password;
        }

        /**
         * Stored as given. Whatever form the caller passes is what the login endpoint receives.
         */
        public void setPassword(String password) {
            this.password = password;
        }
    }
}
