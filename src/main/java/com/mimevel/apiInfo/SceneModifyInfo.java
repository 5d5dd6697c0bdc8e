package com.mimevel.apiInfo;

import com.mimevel.entity.MySceneBean;

/** Request body for scene/modify: changes an existing scene. */
public class SceneModifyInfo {

    /** Request payload, sent under the data key. */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** User id plus the scene with its id, name and actions. */
    public static class DataBean {

        /** Phone number of the signed-in user; the server uses it as the user id. */
        private String user_id;
        /** Scene with its new values; scene_id picks the scene. */
        private MySceneBean scene;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public MySceneBean getScene() {
            return scene;
        }

        /**
         * The scene_id inside the scene must be set because it picks which scene changes, and this
         * bean does not check it.
         */
        public void setScene(MySceneBean scene) {
            this.scene = scene;
        }
    }
}
