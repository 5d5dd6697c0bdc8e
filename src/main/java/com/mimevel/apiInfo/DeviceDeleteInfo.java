/*
 * Data holder for a single device record reached through getData(), with user id, device id, type,
 * index and share flag as its only fields and nothing computed.
 */
package com.mimevel.apiInfo;

public class DeviceDeleteInfo {

    /**
     * Null until setData is called.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String user_id;
        private String device_id;
        private String device_type;
        /**
         * A primitive int, so it reads 0 when never set.
         */
        private int device_index;
        /**
         * A String, not a boolean, stored exactly as given.
         */
        private String is_share;

        public String getDevice_type() {
            return device_type;
        }

        public void setDevice_type(String device_type) {
            this.device_type = device_type;
        }

        public int getDevice_index() {
            return device_index;
        }

        public void setDevice_index(int device_index) {
            this.device_index = device_index;
        }

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public String getIs_share() {
            return is_share;
        }

        public void setIs_share(String is_share) {
            this.is_share = is_share;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
