package com.mimevel.frame;

/**
 * Binds the add-device view to its presenter; the view gets either a success call or an error
 * message.
 */
public interface AddDeviceContract {

    interface AddDeviceView extends BaseView {
        void addDeviceSuccess();

        void addDevice(String errorMsg);
    }

    /**
     * Neither method takes a token here, while the model's calls need one, so the presenter has to
     * supply it.
     */
    abstract class Presenter extends BasePresenter<AddDeviceView> {
        /**
         * 新增Hub
         *
         * @param userId     账户ID
         * @param deviceId   MAC
         * @param tag        Hub标签
         * @param wifiName   wifi账号
         * @param deviceType 设备种类
         * @param location    设备位置，用来区分窗帘位置
         */
        abstract void addDevice(String userId, String deviceId, String tag, String wifiName, String deviceType, String location);

        /**
         * 新增窗帘
         *
         * @param userId     账户ID
         * @param deviceId   窗帘MAC
         * @param tag        窗帘名词
         * @param wifiName   窗帘所属hub名词
         * @param deviceType 设备种类
         * @param location    设备位置，用来区分窗帘位置
         */
        abstract void addCurtain(String userId, String deviceId, String tag, String wifiName, String deviceType, String location);
    }
}
