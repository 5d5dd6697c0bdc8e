package com.mimevel.apiInfo;

/** Request body for login_after/reset_phone: moves the account to a new phone number. */
public class ModifyPhoneInfo {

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

    /** Old and new phone numbers plus the SMS code sent to the new one. */
    public static class DataBean {

        /** Current phone number of the account. */
        private String phone;
        /** Phone number to switch to. */
        private String new_phone;
        /** SMS verification code. */
        private String verification;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getNew_phone() {
            return new_phone;
        }

        /**
         * There is no user_id here. phone names the account, and this field its replacement.
         */
        public void setNew_phone(String new_phone) {
            this.new_phone = new_phone;
        }

        public String getVerification() {
            return verification;
        }

        /**
         * Stored as given. No length or digit check happens here.
         */
        public void setVerification(String verification) {
            this.verification = verification;
        }
    }
}
