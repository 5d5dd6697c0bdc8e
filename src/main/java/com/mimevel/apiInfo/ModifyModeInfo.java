package com.mimevel.apiInfo;

/** Request body for device/thermostat/schema/switch: switches the working mode of a device. */
public class ModifyModeInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    /**
     * Null until setData runs.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Device and the mode to switch to. */
    public static class DataBean {

        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;
        /** Id of the device the request targets. */
        private String device_id;
        /** Mode name such as "manu", "auto" or "ecq". */
        private String schema;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getDevice_id() {
            return device_id;
        }

        /**
         * Stored as given. This id alone picks the device whose mode changes.
         */
        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public String getSchema() {
            return schema;
        }

        /**
         * Stored without any check against the known mode names, so a misspelt name reaches the
         * server unchanged.
         */
        public void setSchema(String schema) {
            this.schema = schema;
        }
    }
}
