/*
 * Serializable record for a scene: an id, a number, a name and an ordered scene_content list of
 * steps. Each SceneContentBean step holds an op_type, a time, an action, the target device's id,
 * name and type, extra data as text, and an itemName. The nested class is itself Serializable, so
 * the whole scene, steps included, can go through Java serialization. Every accessor only reads or
 * writes one field.
 */
package com.mimevel.entity;

import java.io.Serializable;
import java.util.List;

public class MySceneBean implements Serializable {

    private String scene_id;
    /**
     * Held as a String; nothing here parses it as a number.
     */
    private String scene_no;
    private String scene_name;
    /**
     * The list is stored by reference and may be null, empty or hold repeated steps; its order is
     * kept as given.
     */
    private List<SceneContentBean> scene_content;

    public String getScene_id() {
        return scene_id;
    }

    public void setScene_id(String scene_id) {
        this.scene_id = scene_id;
    }

    public String getScene_no() {
        return scene_no;
    }

    public void setScene_no(String scene_no) {
        this.scene_no = scene_no;
    }

    public String getScene_name() {
        return scene_name;
    }

    public void setScene_name(String scene_name) {
        this.scene_name = scene_name;
    }

    public List<SceneContentBean> getScene_content() {
        return scene_content;
    }

    public void setScene_content(List<SceneContentBean> scene_content) {
        this.scene_content = scene_content;
    }

    public static class SceneContentBean implements Serializable {

        private String op_type;
        /**
         * Plain text, with no time format checked here.
         */
        private String time;
        private String exe_name;
        private String exe_action;
        private String exe_device_id;
        private String device_type;
        private String exe_device_name;
        /**
         * Extra values are carried as a single String and are not parsed here.
         */
        private String exe_data;

        public String getDevice_type() {
            return device_type;
        }

        public void setDevice_type(String device_type) {
            this.device_type = device_type;
        }

        /**
         * Named in camelCase, unlike the other fields, so any name-based binding sees it as
         * itemName.
         */
        private String itemName;

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public String getOp_type() {
            return op_type;
        }

        public void setOp_type(String op_type) {
            this.op_type = op_type;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getExe_name() {
            return exe_name;
        }

        public void setExe_name(String exe_name) {
            this.exe_name = exe_name;
        }

        public String getExe_action() {
            return exe_action;
        }

        public void setExe_action(String exe_action) {
            this.exe_action = exe_action;
        }

        public String getExe_device_id() {
            return exe_device_id;
        }

        public void setExe_device_id(String exe_device_id) {
            this.exe_device_id = exe_device_id;
        }

        public String getExe_device_name() {
            return exe_device_name;
        }

        public void setExe_device_name(String exe_device_name) {
            this.exe_device_name = exe_device_name;
        }

        public String getExe_data() {
            return exe_data;
        }

        public void setExe_data(String exe_data) {
            this.exe_data = exe_data;
        }
    }
}
