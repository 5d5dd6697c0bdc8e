package com.mimevel.entity;

/** Reply to login_after/reset_head_img: the URL of the uploaded avatar. */
public class UploadIcon {

    /** Server status code; 200 means success, 401 means the login has expired. */
    private int code;
    /** Message text from the server, shown to the user on failure. */
    private String msg;
    /** URL of the new avatar image; a plain string, not an object. */
    private String data;

    /**
     * Stays 0 until setCode runs, so an unset code matches neither 200 nor 401.
     */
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
     * Null until setData runs.
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
