package com.mimevel.apiInfo;

/** Request body for login_after/message/read: marks one message as read. */
public class MessageReadInfo {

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

    /** User id, message id and the read flag. */
    public static class DataBean {

        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;
        /** Read flag as text ("true"); the message list reports it as a boolean. */
        private String is_read;
        /** Id of the message. */
        private String message_id;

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
         * Convert the boolean from the message list to "true" before calling. This setter takes
         * the string as given.
         */
        public void setIs_read(String is_read) {
            this.is_read = is_read;
        }

        public String getMessage_id() {
            return message_id;
        }

        /**
         * Stored as given. The id picks the one message to mark.
         */
        public void setMessage_id(String message_id) {
            this.message_id = message_id;
        }
    }
}
