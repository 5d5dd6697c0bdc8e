package com.mimevel.apiInfo;

import java.io.Serializable;
import java.util.List;

/** Request body for login_after/share/share_devices: shares devices with another account. */
public class ShareDeviceInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Owner, the account to share with, and the devices to share. */
    public static class DataBean {

        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;
        /** Phone number of the owner. */
        private String phone;
        /** Account (phone number) to share with. */
        private String share_account;
        /** Devices to share. */
        private List<DevicesBean> devices;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getShare_account() {
            return share_account;
        }

        public void setShare_account(String share_account) {
            this.share_account = share_account;
        }

        public List<DevicesBean> getDevices() {
            return devices;
        }

        /**
         * The list is stored by reference, not copied. An empty list shares nothing, and a list
         * that is never set stays null.
         */
        public void setDevices(List<DevicesBean> devices) {
            this.devices = devices;
        }

        /**
         * One shared device. Serializable because MyModel carries a list of these through an
         * Intent.
         */
        public static class DevicesBean implements Serializable {

            /** Id of the device. */
            private String device_id;
            /** Gateway id; only set for light_switch_channel devices. */
            private String gate_id;
            /** Type of the device. */
            private String device_type;

            /**
             * No serialVersionUID is declared, so Java derives one from the class shape. Adding or
             * renaming a field changes it, and a list serialized with the older shape then fails
             * to read back.
             */
            public String getDevice_id() {
                return device_id;
            }

            public void setDevice_id(String device_id) {
                this.device_id = device_id;
            }

            public String getGate_id() {
                return gate_id;
            }

            /**
             * Left null for device types other than light_switch_channel.
             */
            public void setGate_id(String gate_id) {
                this.gate_id = gate_id;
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
