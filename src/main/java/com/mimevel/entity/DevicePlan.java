package com.mimevel.entity;

import java.util.List;

/** Reply to device/thermostat/schema/get: the weekly plan of a thermostat. */
public class DevicePlan {

    /** Server status code; 200 means success, 401 means the login has expired. */
    private int code;
    /** Message text from the server, shown to the user on failure. */
    private String msg;
    /** Plan payload, top level in the JSON (there is no data object). */
    private SchemaBean schema;

    /**
     * A missing code reads as 0, which is neither 200 nor 401.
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
     * Null when the reply has no schema key. Check this before reading the plan.
     */
    public SchemaBean getSchema() {
        return schema;
    }

    public void setSchema(SchemaBean schema) {
        this.schema = schema;
    }

    /** Plan of one thermostat. */
    public static class SchemaBean {

        /** Id of the thermostat. */
        private String device_id;
        /** One plan per weekday, seven entries. */
        private List<PlanModel> schema_data;

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        /**
         * Seven entries are expected, but nothing here enforces the count. Check the size before
         * indexing by weekday, and expect null if the key is missing.
         */
        public List<PlanModel> getSchema_data() {
            return schema_data;
        }

        public void setSchema_data(List<PlanModel> schema_data) {
            this.schema_data = schema_data;
        }
    }
}
