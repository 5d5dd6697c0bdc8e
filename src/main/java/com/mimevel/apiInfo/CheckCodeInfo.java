package com.mimevel.apiInfo;

/** Request body for verification_code (before and after login): checks an SMS code. */
public class CheckCodeInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Phone number and the code the user typed. */
    public static class DataBean {

        /** Phone number the code was sent to. */
        private String phone;
        /** Verification code typed by the user; text, so leading zeros survive. */
        private String code;

        /**
         * Both fields are plain strings, and no format check happens here.
         */
        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
