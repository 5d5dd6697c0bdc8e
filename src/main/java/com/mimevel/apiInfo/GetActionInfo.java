package com.mimevel.apiInfo;

/** Request body for scene/get_action: lists the actions a device type offers in scenes. */
public class GetActionInfo {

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

    /** Device type only; this request carries no user id. */
    public static class DataBean {

        /** Device type whose actions are wanted. */
        private String type;

        public String getType() {
            return type;
        }

        /**
         * The result depends only on this string, so it must use the server's spelling of the type
         * name.
         */
        public void setType(String type) {
            this.type = type;
        }
    }
}
