package com.mimevel.entity;

/** EventBus event posted after a group is deleted; unrelated to the GroupDelete server reply. */
public class DeleteGroup {

    /** Position of the deleted group in the group list. */
    private int deletePosition;

    /**
     * Valid only while the group list keeps the order it had when the group was removed.
     */
    public int getDeletePosition() {
        return deletePosition;
    }

    public void setDeletePosition(int deletePosition) {
        this.deletePosition = deletePosition;
    }
}
