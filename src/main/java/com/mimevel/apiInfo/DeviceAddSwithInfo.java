/*
 * Plain data holder for a response that carries one light switch and its list of switch channels,
 * reached as getData().getLight_switch() and getData().getSwitch_channel(). Nothing is computed
 * here: every accessor reads or writes one field. Setters store the given object or list by
 * reference, so changes made later through a caller's reference show up in the bean. Field names
 * are in snake_case and kept exactly as written, because any reflection-based binding would read
 * those spellings as property names. Until set, object fields are null and int fields are 0.
 */
package com.mimevel.apiInfo;

import java.util.List;

public class DeviceAddSwithInfo {

    /**
     * Null until setData is called, so callers must check it before reaching into the nested
     * beans.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Groups the main switch record with its channels; either field may be absent and then stays
     * null.
     */
    public static class DataBean {

        private LightSwitchBean light_switch;
        /**
         * The list passed in is kept as is, not copied, so it may be null, empty or hold
         * duplicates, and its order is whatever the setter received.
         */
        private List<SwitchChannelBean> switch_channel;

        public LightSwitchBean getLight_switch() {
            return light_switch;
        }

        public void setLight_switch(LightSwitchBean light_switch) {
            this.light_switch = light_switch;
        }

        public List<SwitchChannelBean> getSwitch_channel() {
            return switch_channel;
        }

        public void setSwitch_channel(List<SwitchChannelBean> switch_channel) {
            this.switch_channel = switch_channel;
        }

        /**
         * Has the same fields as SwitchChannelBean except switch_index, which only the channel
         * entries have.
         */
        public static class LightSwitchBean {

            private String tag;
            private String device_id;
            private String user_id;
            private String device_type;
            /**
             * An int, so a missing value reads as 0 and cannot be told apart from an explicit 0.
             */
            private int device_index;
            /**
             * Stored as the text given; nothing here checks it against the gate_id of the
             * channels.
             */
            private String gate_id;
            /**
             * Held as a String rather than a boolean, so no true or false conversion happens here.
             */
            private String is_share;
            private String location;
            private String switch_type;

            public String getDevice_id() {
                return device_id;
            }

            public void setDevice_id(String device_id) {
                this.device_id = device_id;
            }

            public String getGate_id() {
                return gate_id;
            }

            public void setGate_id(String gate_id) {
                this.gate_id = gate_id;
            }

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

            public String getSwitch_type() {
                return switch_type;
            }

            public void setSwitch_type(String switch_type) {
                this.switch_type = switch_type;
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

        /**
         * One entry of switch_channel; its fields mirror LightSwitchBean and add switch_index.
         */
        public static class SwitchChannelBean {

            private String tag;
            private String device_id;
            private String user_id;
            private String device_type;
            private int device_index;
            private String gate_id;
            private String is_share;
            private String location;
            /**
             * Also defaults to 0 when never set, in the same way as device_index.
             */
            private int switch_index;
            private String switch_type;

            public String getDevice_id() {
                return device_id;
            }

            public void setDevice_id(String device_id) {
                this.device_id = device_id;
            }

            public String getGate_id() {
                return gate_id;
            }

            public void setGate_id(String gate_id) {
                this.gate_id = gate_id;
            }

            public String getDevice_type() {
                return device_type;
            }

            public void setDevice_type(String device_type) {
                this.device_type = device_type;
            }

            public int getDevice_index() {
                return device_index;
            }

            public void setDevice_index(int device_index) {
                this.device_index = device_index;
            }

            public int getSwitch_index() {
                return switch_index;
            }

            public void setSwitch_index(int switch_index) {
                this.switch_index = switch_index;
            }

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

            public String getSwitch_type() {
                return switch_type;
            }

            public void setSwitch_type(String switch_type) {
                this.switch_type = switch_type;
            }
        }
    }
}
