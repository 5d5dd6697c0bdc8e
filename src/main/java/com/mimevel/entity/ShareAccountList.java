package com.mimevel.entity;

import java.io.Serializable;
import java.util.List;

/** Reply to login_after/share/get_share_account: the accounts the user shares devices with. */
public class ShareAccountList {

    /** Server status code; 200 means success, 401 means the login has expired. */
    private int code;
    /** Accounts; a list, not an object. */
    private List<DataBean> data;

    /**
     * Returns 0 when the reply had no code, which matches neither 200 nor 401.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Null when data was absent. Otherwise it is the stored list itself, not a copy.
     */
    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /** One account shared with. Serializable because it is passed in an Intent extra. */
    public static class DataBean implements Serializable {

        /** Account name (phone number). */
        private String share_account;
        /** User id of the account. */
        private String share_user_id;

        /**
         * Null when the key was absent.
         */
        public String getShare_account() {
            return share_account;
        }

        public void setShare_account(String share_account) {
            this.share_account = share_account;
        }

        public String getShare_user_id() {
            return share_user_id;
        }

        public void setShare_user_id(String share_user_id) {
            this.share_user_id = share_user_id;
        }
    }
}
