package com.mimevel.apiInfo;

/**
 * Request body for login_after/message/delete. No caller builds it yet; the fields follow the read
 * request.
 */
public class MessageDeleteInfo {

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

    /** User id and the message to delete. */
    public static class DataBean {

        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;
        /** Id of the message. */
        private String message_id;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getMessage_id() {
            return message_id;
        }

        /**
         * Stored as given. The id picks the one message, and user_id names its owner.
         */
        public void setMessage_id(String message_id) {
            this.message_id = message_id;
        }
    }
}
