package com.mimevel.entity;

/**
 * Reply to login_after/is_new_version: describes the newest app version. Callers read only data;
 * code is kept as on every reply.
 */
public class Update {

    /** Server status code; 200 means success, 401 means the login has expired. */
    private int code;
    /** Version information; null when there is none. */
    private DataBean data;

    /**
     * Returns 0 when the reply had no code. Callers do not check it.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Check it for null before reading any version field.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** Newest version as published on the server. */
    public static class DataBean {

        /** Version number, compared with the installed versionCode. */
        private int version_id;
        /** Version name shown to the user. */
        private String version_code;
        /** Release notes shown in the update dialog. */
        private String version_infor;
        /** Download URL of the package; may be empty. */
        private String version_url;

        /**
         * 0 when the key is absent, so it never exceeds a positive installed versionCode.
         */
        public int getVersion_id() {
            return version_id;
        }

        public void setVersion_id(int version_id) {
            this.version_id = version_id;
        }

        public String getVersion_code() {
            return version_code;
        }

        public void setVersion_code(String version_code) {
            this.version_code = version_code;
        }

        public String getVersion_infor() {
            return version_infor;
        }

        public void setVersion_infor(String version_infor) {
            this.version_infor = version_infor;
        }

        /**
         * Check both null and empty before starting a download.
         */
        public String getVersion_url() {
            return version_url;
        }

        public void setVersion_url(String version_url) {
            this.version_url = version_url;
        }
    }
}
