package com.mimevel.entity;

/**
 * Reply to login_after/share/share_devices; callers read only the status code. Codes seen: 200,
 * 401, 20007.
 */
public class ShareDevice {

    /** Server status code; 200 means success, 401 means the login has expired. */
    private int code;

    /**
     * Returns 0 when absent. 20007 and any other code pass through unchanged.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
