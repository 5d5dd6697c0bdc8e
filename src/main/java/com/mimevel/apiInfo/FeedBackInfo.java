package com.mimevel.apiInfo;

/** Request body for login_after/feedback: sends a feedback message. */
public class FeedBackInfo {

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

    /** Feedback text and the phone number to reply to. */
    public static class DataBean {

        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;
        /** Contact phone number given on the feedback form. */
        private String feedback_phone;
        /** Feedback text. */
        private String content;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getFeedback_phone() {
            return feedback_phone;
        }

        /**
         * Kept apart from user_id, so the reply number may differ from the account number. It is
         * stored without validation.
         */
        public void setFeedback_phone(String feedback_phone) {
            this.feedback_phone = feedback_phone;
        }

        public String getContent() {
            return content;
        }

        /**
         * Stored as given. An empty string is not rejected here.
         */
        public void setContent(String content) {
            this.content = content;
        }
    }
}
