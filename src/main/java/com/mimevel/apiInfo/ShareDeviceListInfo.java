package com.mimevel.apiInfo;

/** Request body for login_after/share/get_devices: lists the devices shared with one account. */
public class ShareDeviceListInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** User id and the account shared with. */
    public static class DataBean {

        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;
        /** User id of the account the devices are shared with. */
        private String share_user_id;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getShare_user_id() {
            return share_user_id;
        }

        /**
         * Only the shared account's user id is sent here, while ShareCancelInfo also carries
         * share_account.
         */
        public void setShare_user_id(String share_user_id) {
            this.share_user_id = share_user_id;
        }
    }
}
