package com.mimevel.entity;

import java.util.List;

/** Reply to scene/get: the system and custom scenes of the user. */
public class SceneGet {

    /** Server status code; 200 means success, 401 means the login has expired. */
    private int code;
    /** Scenes, top level in the JSON; one object, not a list. */
    private ScenesBean scenes;

    /**
     * Returns 0 when the reply had no code, which matches neither 200 nor 401.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Null when scenes is absent. Its two lists can each be null on their own.
     */
    public ScenesBean getScenes() {
        return scenes;
    }

    public void setScenes(ScenesBean scenes) {
        this.scenes = scenes;
    }

    /** System scenes and the user's own scenes. */
    public static class ScenesBean {

        /** Preset scenes. */
        private List<MySceneBean> sys_scenes;
        /** Scenes created by the user. */
        private List<MySceneBean> custom_scenes;

        /**
         * Returns the stored list itself, not a copy, and the same holds for custom_scenes.
         */
        public List<MySceneBean> getSys_scenes() {
            return sys_scenes;
        }

        public void setSys_scenes(List<MySceneBean> sys_scenes) {
            this.sys_scenes = sys_scenes;
        }

        public List<MySceneBean> getCustom_scenes() {
            return custom_scenes;
        }

        public void setCustom_scenes(List<MySceneBean> custom_scenes) {
            this.custom_scenes = custom_scenes;
        }
    }
}
