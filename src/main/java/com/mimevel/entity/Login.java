package com.mimevel.entity;

/** Reply to login_before/login: on success carries the user id and the session token. */
public class Login {

    /** Server status code; 200 means success, 401 means the login has expired. */
    private int code;
    /** Message text from the server, shown to the user on failure. */
    private String msg;
    /** User id of the signed-in account. */
    private String user_id;
    /** Session token sent as a header with later requests. */
    private String token;

    /**
     * Returns 0 when the reply had no code, which matches neither 200 nor 401.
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

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Null unless the reply carried a token. Check that code is 200 before storing it.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
