package com.mimevel.apiInfo;

/** Request body for login_after/lock/add: registers a door lock found behind a gateway. */
public class AddLockInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Flat lock record; there is no nested bean. */
    public static class DataBean {

        /** Lock id in the form gateway-deviceIndex. */
        private String device_id;
        /** Index of the lock on the gateway. */
        private int device_index;
        /** Always "lock". */
        private String device_type;
        /** Id of the gateway; may be null. */
        private String gate_id;
        /** Share flag as text; new locks send "false". */
        private String is_share;
        /** Free-text location; may be null. */
        private String location;
        /** Display name given by the user. */
        private String tag;
        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        /**
         * device_index is an int, so it is 0 when never set. device_id repeats it after the
         * gateway id (index 3 gives an id ending in -3); keep the two in step.
         */
        public int getDevice_index() {
            return device_index;
        }

        public void setDevice_index(int device_index) {
            this.device_index = device_index;
        }

        public String getDevice_type() {
            return device_type;
        }

        public void setDevice_type(String device_type) {
            this.device_type = device_type;
        }

        public String getGate_id() {
            return gate_id;
        }

        public void setGate_id(String gate_id) {
            this.gate_id = gate_id;
        }

        /**
         * is_share is text, as in AddGatewayInfo; the value sent is the string "false".
         */
        public String getIs_share() {
            return is_share;
        }

        public void setIs_share(String is_share) {
            this.is_share = is_share;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
