package com.mimevel.entity;

/** Reply to device/curtain/status: status code plus the current curtain position. */
public class CurtainStatus {

    /** Server status code; 200 means success, 401 means the login has expired. */
    private int code;
    /** Message text from the server, shown to the user on failure. */
    private String msg;
    /** Current curtain position, top level in the JSON (no data object). */
    private int status;

    /**
     * A missing code reads as 0, which is neither 200 nor 401.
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
     * A reply without status reads as 0, which cannot be told apart from a reported position of 0.
     * Check code first.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
