package com.mimevel.apiInfo;

/** Request body for login_after/share/devices/delete: stops sharing one device or all of them. */
public class ShareCancelInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Owner, the account shared with, and which device to stop sharing. */
    public static class DataBean {

        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;
        /** Type of the device to stop sharing. */
        private String device_type;
        /** Id of the device; empty when is_all is true. */
        private String device_id;
        /** True to stop sharing every device with the account. */
        private boolean is_all;
        /** Phone number of the owner. */
        private String phone;
        /** Account name (phone) of the user shared with. */
        private String share_account;
        /** User id of the user shared with. */
        private String share_user_id;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getDevice_type() {
            return device_type;
        }

        public void setDevice_type(String device_type) {
            this.device_type = device_type;
        }

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        /**
         * Named getIs_all rather than isIs_all, so the bean property name stays is_all and matches
         * the field.
         */
        public boolean getIs_all() {
            return is_all;
        }

        /**
         * Defaults to false, so a flag that is never set stops sharing only the device named by
         * device_id. When true, device_id should be the empty string; nothing here keeps the two
         * fields consistent.
         */
        public void setIs_all(boolean is_all) {
            this.is_all = is_all;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getShare_account() {
            return share_account;
        }

        public void setShare_account(String share_account) {
            this.share_account = share_account;
        }

        public String getShare_user_id() {
            return share_user_id;
        }

        /**
         * Both share_account and share_user_id name the other user; the bean does not check that
         * they point to the same account.
         */
        public void setShare_user_id(String share_user_id) {
            this.share_user_id = share_user_id;
        }
    }
}
