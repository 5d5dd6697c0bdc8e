package com.mimevel.entity;

/** Reply to login_after/light/gate/refresh: tells whether the server-side device list changed. */
public class RefreshGateway {

    /** Server status code; 200 means success, 401 means the login has expired. */
    private int code;
    /** Payload; may be null. */
    private DataBean data;

    /**
     * Returns 0 when the reply had no code, which matches neither 200 nor 401.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Null when the reply had no data. Check it before reading is_change.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Refresh result. */
    public static class DataBean {

        /** Change flag as a number; 1 means the device list changed and must be reloaded. */
        private int is_change;

        /**
         * 0 when the key is absent, which reads as no change. Only 1 means reload.
         */
        public int getIs_change() {
            return is_change;
        }

        public void setIs_change(int is_change) {
            this.is_change = is_change;
        }
    }
}
