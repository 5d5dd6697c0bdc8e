package com.mimevel.apiInfo;

/** Request body for login_before/forget: sets a new password after SMS verification. */
public class ForgotPwdInfo {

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

    /** Phone number, new password and the SMS verification code. */
    public static class DataBean {

        /** Phone number of the account. */
        private String phone;
        /** New password. */
        private String password;
        /** SMS verification code. */
        private String verification;

        public String getPhone() {
            return phone;
        }

        /**
         * There is no user_id in this request. It goes out before login, so the phone number alone
         * names the account.
         */
        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPassword() {
            return password;
        }

        /**
         * Stored as passed. Any hashing is left to the caller.
         */
        public void setPassword(String password) {
            this.password = password;
        }

        public String getVerification() {
            return verification;
        }

        public void setVerification(String verification) {
            this.verification = verification;
        }
    }
}
