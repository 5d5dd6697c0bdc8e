package com.mimevel.apiInfo;

/** Request body for login_before/login_weixin: signs in with a bound WeChat account. */
public class WeixinLoginInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    /**
     * Null until setData is called.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** WeChat open id to sign in with. */
    public static class DataBean {

        /** Open id returned by the WeChat login. */
        private String open_id;

        public String getOpen_id() {
            return open_id;
        }

        /**
         * The open id is stored as given. Nothing here checks it.
         */
        public void setOpen_id(String open_id) {
            this.open_id = open_id;
        }
    }
}
