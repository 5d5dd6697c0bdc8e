package com.mimevel.apiInfo;

/** Request body for scene/use: runs a scene. */
public class SceneExecuteInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** User id and scene id. */
    public static class DataBean {

        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;
        /** Id of the scene. */
        private String scene_id;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getScene_id() {
            return scene_id;
        }

        /**
         * This body has the same fields as SceneDeleteInfo; only the endpoint it goes to tells the
         * two requests apart.
         */
        public void setScene_id(String scene_id) {
            this.scene_id = scene_id;
        }
    }
}
