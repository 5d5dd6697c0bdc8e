package com.mimevel.apiInfo;

/** Request body for login_after/message/all_read: marks every message of a kind as read. */
public class MessageReadAllInfo {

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

    /** User id, read flag and message kind. */
    public static class DataBean {

        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;
        /** Read flag as text ("true"). */
        private String is_read;
        /** Message kind, 0 = system, 1 = device. */
        private int message_type;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getIs_read() {
            return is_read;
        }

        /**
         * A text field, so a Boolean must be turned into "true" before it is set.
         */
        public void setIs_read(String is_read) {
            this.is_read = is_read;
        }

        public int getMessage_type() {
            return message_type;
        }

        /**
         * Left unset it stays 0, which marks the system messages read.
         */
        public void setMessage_type(int message_type) {
            this.message_type = message_type;
        }
    }
}
