package com.mimevel.entity;

/** Reply to scene/delete; callers read only the status code. */
public class SceneDelete {

    /** Server status code; 200 means success, 401 means the login has expired. */
    private int code;

    /**
     * Returns 0 when the reply had no code, which is not 200.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
