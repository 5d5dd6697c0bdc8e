/*
 * Pairs the splash view with its presenter: the presenter fetches devices for a phone and reports
 * back through devicesSuccess.
 */
package com.mimevel.frame;

import com.mimevel.entity.AllDeviceBean;

public interface WelcomeContract {

    abstract class Presenter extends BasePresenter<WelcomeView>{
        abstract void requestDevices(final String phone);
    }

    interface WelcomeView extends BaseView {
        void requestDevices(String phone);
        void devicesSuccess(AllDeviceBean allDeviceBean);
    }

}
