package com.mimevel.entity;

/**
 * Reply to login_after/light/gate/add; callers read only the status code. Codes seen: 200, 401,
 * 21001 (gateway exists), 21002, 21005 (name exists).
 */
public class AddGateway {

    /** Server status code; 200 means success, 401 means the login has expired. */
    private int code;

    /**
     * A reply with no code key reads as 0, which matches none of the listed codes.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
