package com.mimevel.apiInfo;

/** Request body for login_before/is_weixin: asks whether a WeChat account is already bound. */
public class WeiXinCheckInfo {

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

    /** WeChat open id to look up. */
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
