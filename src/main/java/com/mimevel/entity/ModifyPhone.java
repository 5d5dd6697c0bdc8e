package com.mimevel.entity;

/**
 * Reply to login_after/reset_phone; callers read only the status code. Codes seen: 200, 401, 20003.
 */
public class ModifyPhone {

    /** Server status code; 200 means success, 401 means the login has expired. */
    private int code;

    /**
     * Returns 0 when absent. 20003 and any other code pass through unchanged.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
