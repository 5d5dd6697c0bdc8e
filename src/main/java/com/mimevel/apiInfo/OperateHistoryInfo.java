package com.mimevel.apiInfo;

/** Request body for history/heater: pages through the temperature and power history. */
public class OperateHistoryInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Device, time range and paging values. */
    public static class DataBean {

        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;
        /** Id of the device the request targets. */
        private String device_id;
        /** Start of the range, already formatted as text by the caller. */
        private String start_time;
        /** End of the range, already formatted as text by the caller. */
        private String end_time;
        /** Page number, starting at 1. */
        private int page_num;
        /** Rows per page. */
        private int page_size;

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

        public String getStart_time() {
            return start_time;
        }

        /**
         * Both times pass through as text, so their format and order are up to the caller. An end
         * time before the start time is not rejected here.
         */
        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public int getPage_num() {
            return page_num;
        }

        /**
         * An unset int stays 0, one below the first page 1, so callers must always set it.
         */
        public void setPage_num(int page_num) {
            this.page_num = page_num;
        }

        public int getPage_size() {
            return page_size;
        }

        /**
         * No bounds are applied; 0 or a negative size is sent as given.
         */
        public void setPage_size(int page_size) {
            this.page_size = page_size;
        }
    }
}
