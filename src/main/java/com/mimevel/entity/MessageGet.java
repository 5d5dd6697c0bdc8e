package com.mimevel.entity;

import java.util.List;

/** Reply to login_after/message/get: system or device messages. */
public class MessageGet {

    /** Server status code; 200 means success, 401 means the login has expired. */
    private int code;
    /** Messages, top level in the JSON. */
    private List<MessagesBean> messages;

    /**
     * Returns 0 when the reply had no code, which matches neither 200 nor 401.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Null when messages was absent, so check it before iterating. Otherwise it is the stored list
     * itself, not a copy.
     */
    public List<MessagesBean> getMessages() {
        return messages;
    }

    public void setMessages(List<MessagesBean> messages) {
        this.messages = messages;
    }

    /** One message. */
    public static class MessagesBean {

        /** Id of the message. */
        private String message_id;
        /** Read flag; the getter is is_read() (as MyDeviceBean.is_online()), not isIs_read(). */
        private boolean is_read;
        /** Title. */
        private String message_title;
        /** Subtitle. */
        private String message_subtitle;
        /** Body text. */
        private String message_content;

        public String getMessage_id() {
            return message_id;
        }

        public void setMessage_id(String message_id) {
            this.message_id = message_id;
        }

        /**
         * False when the key was absent, so a message without the flag reads as unread.
         */
        public boolean is_read() {
            return is_read;
        }

        /**
         * Pairs with is_read() above. The two names follow different patterns, so rename both
         * together.
         */
        public void setIs_read(boolean is_read) {
            this.is_read = is_read;
        }

        public String getMessage_title() {
            return message_title;
        }

        public void setMessage_title(String message_title) {
            this.message_title = message_title;
        }

        public String getMessage_subtitle() {
            return message_subtitle;
        }

        public void setMessage_subtitle(String message_subtitle) {
            this.message_subtitle = message_subtitle;
        }

        public String getMessage_content() {
            return message_content;
        }

        public void setMessage_content(String message_content) {
            this.message_content = message_content;
        }
    }
}
