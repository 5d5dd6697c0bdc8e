/*
 * Declares the curtain detail screen's contract: the presenter's request operations and the view
 * callbacks for each outcome. Each presenter request takes the session token and the device id.
 * The view gets a success callback per operation, and detail and control also get failure and
 * other-info callbacks. These echo back the refresh flag or the requested status, so the view
 * knows which request they answer.
 */
package com.mimevel.frame;

public interface CurtainDetailContract {

    abstract class Presenter extends BasePresenter<CurtainView> {

        abstract void requestDetail(String token, String deviceId, boolean isRefresh);

        abstract void requestControl(String token, String deviceId, float status);

        abstract void openCurtain(String token, String deviceId);

        abstract void closeCurtain(String token, String deviceId);

        abstract void stopCurtain(String token, String deviceId);

        abstract void setDeviceMode(String token, String deviceId, String schema);


    }

    interface CurtainView extends BaseView {
        void requestDetail();

        //获取设备详情成功
        void detailSuccess(int virtual_address);

        void detailEmpty();

        void detailFailed(String msg, boolean isRefresh);

        void detailOtherInfo(String error, int code, boolean isRefresh);

        void requestControl(float status);

        void controlSuccess(float status);

        void controlFailed(String error, float status);

        void controlOtherInfo(int code, String error, float status);

        void openCurtain();

        void openCurtainSuccess();

        void closeCurtain();

        void closeCurtainSuccess();

        void stopCurtain();

        void stopCurtainSuccess(int virtual_address);

        void setDeviceMode(String deviceId);

        void setModeSuccess(String deviceId);
    }
}
