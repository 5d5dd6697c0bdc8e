package com.mimevel.apiInfo;

/** Request body for group/delete: removes a device group. */
public class GroupDeleteInfo {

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

    /** User id and group id. */
    public static class DataBean {

        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;
        /** Id of the group. */
        private String group_id;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getGroup_id() {
            return group_id;
        }

        /**
         * Stored as given. Together with user_id, this id alone picks the group to remove.
         */
        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }
    }
}
