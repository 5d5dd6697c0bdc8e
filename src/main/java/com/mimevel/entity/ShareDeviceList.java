package com.mimevel.entity;

import java.util.List;

/** Reply to login_after/share/get_devices: the devices shared with one account. */
public class ShareDeviceList {

    /** Server status code; 200 means success, 401 means the login has expired. */
    private int code;
    /** Shared devices; a list, not an object. */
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
     * Null when data was absent. Check it before iterating.
     */
    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /** One shared device. */
    public static class DataBean {

        /** Display name. */
        private String tag;
        /** Id of the device. */
        private String device_id;
        /** Type such as "heater", "cloth_curtain", "roller_blinds" or "light_switch_channel". */
        private String device_type;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        /**
         * Plain string with no checking here. Types other than the listed ones are kept unchanged.
         */
        public String getDevice_type() {
            return device_type;
        }

        public void setDevice_type(String device_type) {
            this.device_type = device_type;
        }
    }
}
