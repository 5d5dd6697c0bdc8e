package com.mimevel.apiInfo;

/**
 * Request body for send_code (before and after login): asks the server to text a verification code.
 */
public class GetCodeInfo {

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

    /** Target phone number and its international dialling code. */
    public static class DataBean {

        /** International dialling code without the plus sign; 86 by default. */
        private int international_code;
        /** Phone number that receives the code. */
        private String phone;

        public int getInternational_code() {
            return international_code;
        }

        /**
         * A primitive int, so it stays 0 unless set. Set 86 explicitly when that is the wanted
         * code.
         */
        public void setInternational_code(int international_code) {
            this.international_code = international_code;
        }

        public String getPhone() {
            return phone;
        }

        /**
         * Stored as given and not checked against the dialling code.
         */
        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
