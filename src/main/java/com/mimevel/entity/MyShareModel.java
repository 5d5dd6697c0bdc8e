/*
 * Holds one int shareCount, stored without checks and 0 until set.
 */
package com.mimevel.entity;

public class MyShareModel {
    private int shareCount;

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }
}
