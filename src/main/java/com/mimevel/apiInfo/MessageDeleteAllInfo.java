package com.mimevel.apiInfo;

/**
 * Request body for login_after/message/delete_all. No caller builds it yet; the fields follow the
 * read-all request.
 */
public class MessageDeleteAllInfo {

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

    /** User id and the message kind to clear. */
    public static class DataBean {

        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;
        /** Message kind, 0 = system, 1 = device. */
        private int message_type;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            // Stored as given. The number picks whose messages are cleared.
            this.user_id = user_id;
        }

        public int getMessage_type() {
            return message_type;
        }

        /**
         * A primitive int, so an unset kind stays 0 and is sent as system messages.
         */
        public void setMessage_type(int message_type) {
            this.message_type = message_type;
        }
    }
}
