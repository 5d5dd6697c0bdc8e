package com.mimevel.entity;

/**
 * Reply to login_after/userinfo: the signed-in user's profile. MineFragment reads the avatar URL
 * from it and hands it to PersonalInfoActivity.
 */
public class User {

    /** Server status code; 200 means success, 401 means the login has expired. */
    private int code;
    /** Message text from the server, shown to the user on failure. */
    private String msg;
    /** The profile. */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Null until setData runs. MineFragment checks it for null together with code 200 before
     * reading the avatar.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Only the avatar is read. */
    public static class DataBean {

        /** URL of the user's avatar; empty before one is uploaded. */
        private String head_img_url;

        /**
         * Null until set. MineFragment passes it on unchanged as the iconUrl extra, null included.
         */
        public String getHead_img_url() {
            return head_img_url;
        }

        public void setHead_img_url(String head_img_url) {
            this.head_img_url = head_img_url;
        }
    }
}
