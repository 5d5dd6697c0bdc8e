package com.mimevel.apiInfo;

/** Request body for log: pages through the operation log of a device. */
public class OperateLogInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Device and paging values. */
    public static class DataBean {

        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;
        /** Id of the device the request targets. */
        private String device_id;
        /** Rows per page. */
        private int page_size;
        /** Page number, starting at 1. */
        private int page_num;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public int getPage_size() {
            return page_size;
        }

        /**
         * Sent as given; 0 or a negative size is not rejected here.
         */
        public void setPage_size(int page_size) {
            this.page_size = page_size;
        }

        public int getPage_num() {
            return page_num;
        }

        /**
         * Left unset this stays 0, one below the first page 1.
         */
        public void setPage_num(int page_num) {
            this.page_num = page_num;
        }
    }
}
