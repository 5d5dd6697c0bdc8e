package com.mimevel.entity;

/** Reply to login_before/login_weixin: the phone account bound to the WeChat user. */
public class WeixinLogin {

    /** Server status code; 200 means success, 401 means the login has expired. */
    private int code;
    /** Message text from the server, shown to the user on failure. */
    private String msg;
    /** User id of the bound account. */
    private String user_id;
    /** Password of the bound account, used for the follow-up phone login. */
    private String password;
    /** Session token. */
    private String token;
    /** Phone number of the bound account. */
    private String phone;

    /**
     * Fields default to 0 and null, so check the code before using user_id, password, token or
     * phone.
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
     * Paired with phone for the follow-up phone login, so both must come from the same reply.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Null until setToken runs.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
