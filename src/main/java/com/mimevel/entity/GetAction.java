package com.mimevel.entity;

import java.util.List;

/** Reply to scene/get_action: the actions a device type offers in scenes. */
public class GetAction {

    /** Server status code; 200 means success, 401 means the login has expired. */
    private int code;
    /** Actions; a list, not an object. */
    private List<DataBean> data;

    /**
     * A missing code reads as 0, which is neither 200 nor 401.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * The JSON data value is an array, so an object there does not fit this field. Null when the
     * key is missing.
     */
    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /** One action; its values are copied into MySceneBean.SceneContentBean. */
    public static class DataBean {

        /** Action name as shown to the user. */
        private String exe_name;
        /** Action code sent back in scene_content. */
        private String exe_action;
        /** Action argument as text. */
        private String exe_data;

        public String getExe_name() {
            return exe_name;
        }

        public void setExe_name(String exe_name) {
            this.exe_name = exe_name;
        }

        /**
         * Sent back unchanged, so it must stay exactly as received.
         */
        public String getExe_action() {
            return exe_action;
        }

        public void setExe_action(String exe_action) {
            this.exe_action = exe_action;
        }

        /**
         * Kept as text even when it holds a number, and passed on without parsing.
         */
        public String getExe_data() {
            return exe_data;
        }

        public void setExe_data(String exe_data) {
            this.exe_data = exe_data;
        }
    }
}
