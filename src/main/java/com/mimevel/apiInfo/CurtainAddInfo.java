package com.mimevel.apiInfo;

/** Request body for login_after/device/add when the new device is a curtain. */
public class CurtainAddInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Wraps the curtain record under the curtain key. */
    public static class DataBean {

        /** Curtain being added. */
        private CurtainBean curtain;

        /**
         * The record goes under the curtain key, so the payload path is data.curtain.device_id and
         * so on.
         */
        public CurtainBean getCurtain() {
            return curtain;
        }

        public void setCurtain(CurtainBean curtain) {
            this.curtain = curtain;
        }

        /** Curtain record; same fields as the thermostat record of DeviceAddInfo. */
        public static class CurtainBean {

            /** Phone number of the signed-in user; the server uses it as the user id. */
            private String user_id;
            /** Device id; for Wi-Fi devices this is the MAC address. */
            private String device_id;
            /** Display name given by the user. */
            private String tag;
            /** SSID of the network the device joined. */
            private String wifi_name;
            /** Device type name as the server spells it. */
            private String device_type;
            /** Free-text location; may be null. */
            private String location;
            /** Online flag as text ("true"/"false"), not a boolean. */
            private String is_online;
            /** Share flag as text; new devices send "false". */
            private String is_share;
            /** Initial temperature; the add screens send 26.0. */
            private float temperature;

            public String getUser_id() {
                return user_id;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            /**
             * For Wi-Fi curtains this is the MAC address, the same id the curtain command bodies
             * send as curtain_id.
             */
            public String getDevice_id() {
                return device_id;
            }

            public void setDevice_id(String device_id) {
                this.device_id = device_id;
            }

            public String getTag() {
                return tag;
            }

            public void setTag(String tag) {
                this.tag = tag;
            }

            public String getWifi_name() {
                return wifi_name;
            }

            public void setWifi_name(String wifi_name) {
                this.wifi_name = wifi_name;
            }

            public String getDevice_type() {
                return device_type;
            }

            public void setDevice_type(String device_type) {
                this.device_type = device_type;
            }

            public String getLocation() {
                return location;
            }

            public void setLocation(String location) {
                this.location = location;
            }

            /**
             * is_online is text, as is is_share: the strings "true" and "false" are sent, not
             * booleans.
             */
            public String getIs_online() {
                return is_online;
            }

            public void setIs_online(String is_online) {
                this.is_online = is_online;
            }

            public String getIs_share() {
                return is_share;
            }

            public void setIs_share(String is_share) {
                this.is_share = is_share;
            }

            /**
             * temperature is a float carried over from the thermostat record. If never set it goes
             * out as 0.0; the add screens set 26.0.
             */
            public float getTemperature() {
                return temperature;
            }

            public void setTemperature(float temperature) {
                this.temperature = temperature;
            }
        }
    }
}
