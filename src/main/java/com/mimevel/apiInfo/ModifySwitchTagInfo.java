package com.mimevel.apiInfo;

/** Request body for login_after/light/switch/channel/modify: renames a switch channel. */
public class ModifySwitchTagInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Stores the payload reference as given, without a copy or null check, so later changes to the
     * bean still reach the request.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    /** Channel id and its new name. */
    public static class DataBean {

        /** Id of the switch channel. */
        private String device_id;
        /** New display name. */
        private String tag;
        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public String getTag() {
            return tag;
        }

        /**
         * The new name is stored unchanged; nothing here checks its length or rejects an empty
         * name.
         */
        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
