package com.mimevel.apiInfo;

/** Request body for group/modify: renames a group or changes its members. */
public class GroupModifyInfo {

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

    /** User id plus the changed group. */
    public static class DataBean {

        /** Group with its new values. */
        private GroupBean group;
        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;

        public GroupBean getGroup() {
            return group;
        }

        /**
         * Keeps the reference, so edits to the GroupBean after this call still reach the request.
         */
        public void setGroup(GroupBean group) {
            this.group = group;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        /** Changed group: id, name, sort order and member ids. */
        public static class GroupBean {

            /** Id of the group. */
            private String group_id;
            /** Name of the group. */
            private String group_name;
            /** Sort position; the app sends 0. */
            private int group_sort;
            /** Comma-separated ids of the member devices. */
            private String group_devices;

            public String getGroup_id() {
                return group_id;
            }

            /**
             * Selects the group to change. The other fields carry its new values.
             */
            public void setGroup_id(String group_id) {
                this.group_id = group_id;
            }

            public String getGroup_name() {
                return group_name;
            }

            /**
             * Stored as given with no empty check.
             */
            public void setGroup_name(String group_name) {
                this.group_name = group_name;
            }

            public int getGroup_sort() {
                return group_sort;
            }

            /**
             * A primitive int, 0 until set, which matches what the app sends.
             */
            public void setGroup_sort(int group_sort) {
                this.group_sort = group_sort;
            }

            public String getGroup_devices() {
                return group_devices;
            }

            /**
             * Takes the full member list as one comma-separated string. Nothing here joins or
             * splits it.
             */
            public void setGroup_devices(String group_devices) {
                this.group_devices = group_devices;
            }
        }
    }
}
