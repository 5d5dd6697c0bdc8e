package com.mimevel.apiInfo;

import java.util.List;

/** Request body for device/switch/update: uploads the channel list a gateway reported. */
public class UpdateSwitchListInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    /**
     * Returns the stored payload. It is null until setData is called.
     */
    public DataBean getData() {
        return data;
    }

    /**
     * The field name data is the key the payload is sent under, so renaming the field changes the
     * request.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    /** Gateway id plus one entry per switch channel. */
    public static class DataBean {

        /** Id of the gateway the channels belong to. */
        private String gate_id;
        /** One entry per channel. */
        private List<SwitchDataBean> switch_data;

        public String getGate_id() {
            return gate_id;
        }

        public void setGate_id(String gate_id) {
            this.gate_id = gate_id;
        }

        /**
         * Returns the stored list itself, not a copy, so adding to it changes this request.
         */
        public List<SwitchDataBean> getSwitch_data() {
            return switch_data;
        }

        /**
         * Keeps a reference to the caller's list, so later changes to that list appear in the
         * request.
         */
        public void setSwitch_data(List<SwitchDataBean> switch_data) {
            this.switch_data = switch_data;
        }

        /** One switch channel as built from the gateway reply. */
        public static class SwitchDataBean {

            /** Phone number of the signed-in user; the server uses it as the user id. */
            private String user_id;
            /** Channel id in the form gateway-deviceIndex-channel. */
            private String device_id;
            /** Index of the channel on the switch. */
            private int switch_index;
            /** Index of the switch on the gateway. */
            private int device_index;
            /** Switch type code as text. */
            private String switch_type;
            /** Always "light_switch_channel" for these entries. */
            private String device_type;

            public String getUser_id() {
                return user_id;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            /**
             * For gateway G, switch 2 and channel 1 the id reads G-2-1, so it has to agree with
             * device_index and switch_index.
             */
            public String getDevice_id() {
                return device_id;
            }

            public void setDevice_id(String device_id) {
                this.device_id = device_id;
            }

            /**
             * As an int this field cannot be absent. An index that is never set stays 0 and is
             * still part of the request.
             */
            public int getSwitch_index() {
                return switch_index;
            }

            public void setSwitch_index(int switch_index) {
                this.switch_index = switch_index;
            }

            public int getDevice_index() {
                return device_index;
            }

            public void setDevice_index(int device_index) {
                this.device_index = device_index;
            }

            public String getSwitch_type() {
                return switch_type;
            }

            public void setSwitch_type(String switch_type) {
                this.switch_type = switch_type;
            }

            public String getDevice_type() {
                return device_type;
            }

            public void setDevice_type(String device_type) {
                this.device_type = device_type;
            }
        }
    }
}
