/*
 * Pairs an int position with a groupDevices String; both are stored as given, with no checks.
 */
package com.mimevel.entity;

public class ModifyGroup {
    private int position;
    private String groupDevices;

    public String getGroupDevices() {
        return groupDevices;
    }

    public void setGroupDevices(String groupDevices) {
        this.groupDevices = groupDevices;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
