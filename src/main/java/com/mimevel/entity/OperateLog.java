package com.mimevel.entity;

import java.util.List;

/** Reply to log: one page of the operation log of a device. */
public class OperateLog {

    /** Server status code; 200 means success, 401 means the login has expired. */
    private int code;
    /** Log rows of this page. */
    private List<DataBean> data;
    /** Total number of rows on the server, used to stop paging. */
    private int data_total;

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
     * Null when data was absent. Holds one page only, not all rows.
     */
    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * 0 when the key is absent. Any loaded count then already reaches the total, so paging stops
     * at once.
     */
    public int getData_total() {
        return data_total;
    }

    public void setData_total(int data_total) {
        this.data_total = data_total;
    }

    /** One log row. */
    public static class DataBean {

        /** Time of the entry as a GMT string. */
        private String time;
        /** Client-side display text derived from time; not sent by the server. */
        private String showTime;
        /** Name of the device. */
        private String device_name;
        /** What was done. */
        private String content;
        /** Phone number of the user who did it. */
        private String phone;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        /**
         * Null until set on the client from time.
         */
        public String getShowTime() {
            return showTime;
        }

        public void setShowTime(String showTime) {
            this.showTime = showTime;
        }

        public String getDevice_name() {
            return device_name;
        }

        public void setDevice_name(String device_name) {
            this.device_name = device_name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * Null when the key was absent.
         */
        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
