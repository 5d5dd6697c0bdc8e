package com.mimevel.entity;

import java.util.List;

/** Reply to login_after/device/get: every device of the user, grouped by kind. */
public class DeviceGet {

    /** Server status code; 200 means success, 401 means the login has expired. */
    private int code;
    /** Message text from the server, shown to the user on failure. */
    private String msg;
    /** Payload; code 21003 means the user has no devices. */
    private DataBean data;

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
     * May be null, for example when code is 21003 and there are no devices.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Wraps the device lists under the devices key. */
    public static class DataBean {

        /** Device lists by kind. */
        private DevicesBean devices;

        /**
         * Null when data has no devices key.
         */
        public DevicesBean getDevices() {
            return devices;
        }

        public void setDevices(DevicesBean devices) {
            this.devices = devices;
        }

        /**
         * One list per device kind. Lists may be null when the key is missing; callers add to them,
         * so Gson's ArrayList is fine.
         */
        public static class DevicesBean {

            /** Thermostats (heaters). */
            private List<MyDeviceBean> thermostats;
            /** Curtains and roller blinds. */
            private List<MyDeviceBean> curtains;
            /** Light switch channels. */
            private List<MyDeviceBean> switch_channel;
            /** Door locks. */
            private List<MyDeviceBean> lock;

            /**
             * Returns the stored list itself, so callers that add to it change this reply. It is
             * null when the key is missing.
             */
            public List<MyDeviceBean> getThermostats() {
                return thermostats;
            }

            public void setThermostats(List<MyDeviceBean> thermostats) {
                this.thermostats = thermostats;
            }

            /**
             * Same instance as the stored list. It is null when the key is missing.
             */
            public List<MyDeviceBean> getCurtains() {
                return curtains;
            }

            public void setCurtains(List<MyDeviceBean> curtains) {
                this.curtains = curtains;
            }

            /**
             * Same instance as the stored list. It is null when the key is missing.
             */
            public List<MyDeviceBean> getSwitch_channel() {
                return switch_channel;
            }

            public void setSwitch_channel(List<MyDeviceBean> switch_channel) {
                this.switch_channel = switch_channel;
            }

            /**
             * Same instance as the stored list. It is null when the key is missing.
             */
            public List<MyDeviceBean> getLock() {
                return lock;
            }

            public void setLock(List<MyDeviceBean> lock) {
                this.lock = lock;
            }
        }
    }
}
