package com.mimevel.apiInfo;

/** Request body for login_before/bind_weixin: binds a WeChat account to a phone account. */
public class WeixinBindInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Replaces the whole payload. The field name data is the key it is sent under.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    /** WeChat identity plus the phone account it is bound to. */
    public static class DataBean {

        /** Open id returned by the WeChat login. */
        private String open_id;
        /** Phone number of the account being bound. */
        private String phone;
        /** Password of that account. */
        private String password;
        /** WeChat nickname. */
        private String user_name;
        /** URL of the WeChat avatar. */
        private String head_img_url;

        public String getOpen_id() {
            return open_id;
        }

        public void setOpen_id(String open_id) {
            this.open_id = open_id;
        }

        /**
         * Stored as given. This is the account the open id gets bound to.
         */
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
         * The password is kept exactly as passed in and goes into the request body in that form.
         * This class does no encoding.
         */
        public void setPassword(String password) {
            this.password = password;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getHead_img_url() {
            return head_img_url;
        }

        /**
         * Stored as given. Nothing here checks that it is a URL.
         */
        public void setHead_img_url(String head_img_url) {
            this.head_img_url = head_img_url;
        }
    }
}
