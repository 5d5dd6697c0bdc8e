/*
 * Pairs the group-editing screen with its presenter. The view receives the device-loading results
 * and drives the save flow. The presenter takes the user id, the group fields and the device list
 * to make the two requests.
 */
package com.mimevel.frame;

import com.mimevel.entity.MyDeviceBean;

import java.util.List;

public interface ModifyGroupContract {

    interface ModifyGroupView extends BaseView{
        void getMyDevicces();
        void getDeviceSuccess(List<MyDeviceBean> deviceList);
        void deviceEmpty();
        void getDeviceFailed(String error);
        void deviceOtherInfo(int code, String string);

        void modifyGroup();
        void modifyGroupSuccess();
    }

    abstract class Presenter extends BasePresenter<ModifyGroupView>{
        abstract void getDevices(String user_id);
        abstract void modifyGroup(String userId, String groupId, String groupName, String groupDevices);
    }

}
