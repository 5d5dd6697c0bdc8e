/*
 * Pairs an int position with a list of MySceneBean.SceneContentBean steps; the list is kept by
 * reference and is null until set.
 */
package com.mimevel.entity;

import java.util.List;

public class RecSceneModel {
    private int position;
    private List<MySceneBean.SceneContentBean> scenesBean;

    public List<MySceneBean.SceneContentBean> getScenesBean() {
        return scenesBean;
    }

    public void setScenesBean(List<MySceneBean.SceneContentBean> scenesBean) {
        this.scenesBean = scenesBean;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
