package com.mimevel.apiInfo;

/** Request body for login_before/register: creates an account with a verified phone number. */
public class RegisterInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Registration fields: phone, password, SMS verification code and an optional WeChat open id.
     */
    public static class DataBean {

        /** Phone number being registered. */
        private String phone;
        /** Password chosen by the user. */
        private String password;
        /** SMS verification code. */
        private String verification;
        /** WeChat open id; the register screen sends an empty string. */
        private String open_id;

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
         * Kept as a plain String exactly as given; nothing here checks its length or content.
         */
        public void setPassword(String password) {
            this.password = password;
        }

        public String getVerification() {
            return verification;
        }

        /**
         * Stored unchanged; nothing here checks its length or digits.
         */
        public void setVerification(String verification) {
            this.verification = verification;
        }

        public String getOpen_id() {
            return open_id;
        }

        /**
         * An empty string and null are different values here. The register screen sets the empty
         * string, while a field that is never set stays null.
         */
        public void setOpen_id(String open_id) {
            this.open_id = open_id;
        }
    }
}
