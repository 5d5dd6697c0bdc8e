package com.mimevel.apiInfo;

/** Request body for group/add: creates a device group. */
public class GroupCreateInfo {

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

    /** User id plus the new group. */
    public static class DataBean {

        /** Group to create. */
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

        /**
         * Names the owner of the new group. It is stored without checks.
         */
        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        /** New group: name, member ids and sort order. */
        public static class GroupBean {

            /** Comma-separated device ids; empty for a new group. */
            private String group_devices;
            /** Name of the group. */
            private String group_name;
            /** Sort position; the app sends 0. */
            private int group_sort;

            public String getGroup_devices() {
                return group_devices;
            }

            /**
             * Takes the whole comma-separated list as one string. Nothing here joins, splits or
             * checks the ids.
             */
            public void setGroup_devices(String group_devices) {
                this.group_devices = group_devices;
            }

            public String getGroup_name() {
                return group_name;
            }

            public void setGroup_name(String group_name) {
                this.group_name = group_name;
            }

            public int getGroup_sort() {
                return group_sort;
            }

            /**
             * A primitive int, 0 until set, so leaving it unset sends the same 0 the app uses.
             */
            public void setGroup_sort(int group_sort) {
                this.group_sort = group_sort;
            }
        }
    }
}
