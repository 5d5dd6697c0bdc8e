package com.mimevel.entity;

/**
 * Reply to login_after/lock/add; callers read only the status code. Codes seen: 200, 401, 400,
 * 21001, 21002, 21005.
 */
public class AddLock {

    /** Server status code; 200 means success, 401 means the login has expired. */
    private int code;

    /**
     * A reply with no code key reads as 0, which is neither success nor expiry.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
