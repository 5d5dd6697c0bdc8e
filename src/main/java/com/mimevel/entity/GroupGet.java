package com.mimevel.entity;

import java.io.Serializable;
import java.util.List;

/** Reply to group/get: the device groups of the user. */
public class GroupGet {

    /** Server status code; 200 means success, 401 means the login has expired. */
    private int code;
    /** Message text from the server, shown to the user on failure. */
    private String msg;
    /** Groups, top level in the JSON; the list is mutable (callers insert an "all" entry). */
    private List<GroupsBean> groups;

    /**
     * Returns 0 when the reply had no code, so an empty body is neither success nor an expired
     * login.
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
     * Returns the stored list itself, not a copy, so inserting the "all" entry changes this reply.
     * Null when groups was absent.
     */
    public List<GroupsBean> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupsBean> groups) {
        this.groups = groups;
    }

    /** One device group. Serializable because it is passed in an Intent extra. */
    public static class GroupsBean implements Serializable {

        /** Id of the group. */
        private String group_id;
        /** Name of the group. */
        private String group_name;
        /** Comma-separated ids of the member devices. */
        private String group_devices;

        public String getGroup_id() {
            return group_id;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }

        public String getGroup_name() {
            return group_name;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        /**
         * Returned as the raw comma-separated text and not split here. Null when the key was
         * absent.
         */
        public String getGroup_devices() {
            return group_devices;
        }

        public void setGroup_devices(String group_devices) {
            this.group_devices = group_devices;
        }
    }
}
