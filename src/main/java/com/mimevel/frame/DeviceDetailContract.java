/*
 * Pairs the abstract presenter for the device detail screen with the view interface it drives. The
 * presenter's methods start requests for one user's device, and the view receives the matching
 * results. For device info, the dialog flag is passed back as well.
 */
package com.mimevel.frame;

import com.mimevel.entity.DeviceDetail;

public interface DeviceDetailContract {

    /**
     * 逻辑执行者 -> 向现实者请求网络数据
     */
    abstract class Presenter extends BasePresenter<DeviceDetailView> {

        /**
         * isShowDialog is carried through the request and back to deviceInfoSuccess, so the
         * implementation can choose whether to use a progress dialog and how loudly to report
         * problems.
         */
        abstract void requesDeviceInfo(String mUserId, String device_id, boolean isShowDialog);

        abstract void controlTemp(String mUserId, String device_id, float target_temp);

        abstract void setChildLock(String mUserId, String device_id, int childlock);

        abstract void setDeviceMode(String mUserId, String device_id, String mode);

        abstract void setChildMode(String mUserId, String device_id, int children);

        abstract void setSwitch(String mUserId, String device_id, int power);
    }

    /**
     * 表现者 -> 带着要显示的数据，更新UI展示
     */
    interface DeviceDetailView extends BaseView {

        void requestDeviceInfo();

        /**
         * isShowDialog is the same flag the request was started with.
         */
        void deviceInfoSuccess(DeviceDetail.DataBean data, boolean isShowDialog);

        void deviceFailed(String msg);

        void deviceOtherInfo(String msg,int code);

        void controlTemp(float target_temp);

        void controlTempSuccess(float targetTemp);

        void setChildLock();

        /**
         * Receives a boolean derived by the presenter from the requested child lock value, not
         * from the reply.
         */
        void chilidLockSuccess(boolean status);

        void setDeviceMode(String mode);

        void setModeSuccess(String mode);

        void setChildMode(int children);

        void setChildModeSuccess(int children);

        void setSwitch();

        void setSwitchSuccess(boolean status);


    }
}
