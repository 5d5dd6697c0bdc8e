/*
 * Sets the contract between the main device screen and its presenter. MainView holds request entry
 * points and result callbacks for the device list, renaming and tags, lights, switches, child
 * lock, device mode, curtains and door locks; Presenter holds the matching network operations.
 * Most Presenter methods take the user token as their first argument, while the view's request
 * methods do not.
 */
package com.mimevel.frame;

import com.mimevel.entity.MyDeviceBean;

import java.util.ArrayList;
import java.util.List;

public interface MainContract {

    /**
     * Also inherits the group callbacks declared in GroupContract.BaseGroup.
     */
    interface MainView extends GroupContract.BaseGroup{

        void requesDevices(boolean isRefresh);
        void refreshSuccess();
        void refreshFailed();

        void devicesSuccess(List<MyDeviceBean> list, List<MyDeviceBean> allDevices);
        void deviceEmpty(boolean isEmpty);

        /**
         * The three modify requests take the same deviceId, tag and switchCount arguments; a
         * rename result comes back through modifyNameSuccess with the new name and the list
         * position.
         */
        void requestModifySwitchTag(String deviceId,String tag,int switchCount);
        void requestModifyLockTag(String deviceId,String tag,int switchCount);
        void requesModifyDeviceName(String deviceId,String tag, int switchCount);
        void modifyNameSuccess(String name, int position);

        //灯操作
        void controlLight(String deviceId, MyDeviceBean deviceBean, int position, int switchCount);
        void controlLightSuccess(int switchCount, int position);

        /**
         * The child-lock result carries a status flag, a token string, an index and an sbStr
         * string.
         */
        void chilidLockSuccess(boolean status, String token,int i, String sbStr);
        void setChildLock(String deviceId, String string, int switchCount);

        void requestSwitch(String deviceId, int i, String string, int switchCount);
        void switchSuccess(int switchCount, String deviceId, int position);

        void requestDeviceMode(String deviceId, String deviceMode, int switchCount);
        void deviceModeSuccess(String token,int i);

        //窗帘操作
        void closeCurtain(String deviceId, String curtainId, int position);//关窗帘
        /**
         * Curtain results give back the device id and a switchCount, and stopping also returns a
         * state.
         */
        void closeCurtainSuccess(String deviceId,int switchCount);

        void openCurtain(String deviceId, String curtainId, int position);//开窗帘
        void openCurtainSuccess(String deviceId,int switchCount);

        void stopCurtain(String deviceId, String curtainId, int position);//停止窗帘
        void stopCurtainSuccess(String deviceId,int switchCount,int state);

        //设备操作
        void openDoorLock(String deviceCode, MyDeviceBean deviceBean, String deviceName, int switchCount);
        /**
         * Opening a door lock takes a device code, a MyDeviceBean and a device name, and only the
         * list position is reported back.
         */
        void openDoorLockSuccess(int position);
    }

    /**
     * The abstract methods are package-private, so implementations have to be in
     * com.mimevel.frame.
     */
    abstract class Presenter extends BasePresenter<MainView>{
        abstract void requestDevices(String token,boolean isRefresh);

        abstract void requestModifySwitchTag(String token, String deviceId,String tag,int switchCount);
        abstract void requestModifyLockTag(String token, String deviceId,String tag,int switchCount);
        abstract void requesModifyDeviceName(String token, String deviceId,String tag, int switchCount);

        /**
         * These three light operations take a MyDeviceBean rather than an id string, plus a
         * brightness value and a list position.
         */
        abstract void controlLight(String token,MyDeviceBean deviceId, int brightness, int position);
        abstract void openLight(String token,MyDeviceBean deviceId, int brightness, int position);
        abstract void closeLight(String token,MyDeviceBean deviceId, int brightness, int position);

        /**
         * Takes a whole ArrayList of Integer for a single device id.
         */
        abstract void updateSwitchList(String token, String deviceId,ArrayList<Integer> switchList);

        abstract void setChildLock(String token, String deviceId, int i, String string, int switchCount);
        abstract void requestSwitch(String token, String deviceId, int i, String string, int switchCount);

        abstract void requestDeviceMode(String token, String deviceId, String deviceMode, int switchCount);

        abstract void requestGroup(String token, boolean isRefresh);

        //窗帘操作
        abstract void closeCurtain(String token,String deviceId, String curtainId, int position);//关窗帘
        /**
         * Like closeCurtain and stopCurtain, it takes a curtainId as well as deviceId, plus the
         * list position.
         */
        abstract void openCurtain(String token,String deviceId, String curtainId, int position);//开窗帘
        abstract void stopCurtain(String token,String deviceId, String curtainId, int position);//停止窗帘


        //设备操作
        abstract void openDoorLock(String deviceCode, MyDeviceBean deviceBean, String deviceName, int switchCount);
    }
}
