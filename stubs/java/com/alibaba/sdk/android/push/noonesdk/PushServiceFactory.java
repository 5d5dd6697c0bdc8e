/*
 * Stand-in for the unserved Aliyun mobile push SDK: gives the process-wide push service. No
 * network: register succeeds with a device id (DEVICE_ID), bindAccount / unbindAccount record the
 * account (read it with getBoundAccount()), checkPushChannelStatus answers "on". Callbacks run
 * synchronously on the calling thread. Messages are delivered to MessageReceiver subclasses by
 * broadcast intents (see MessageReceiver).
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public class PushServiceFactory {

    /** Device id reported by register. */
    public static final String DEVICE_ID = "standin-push-device-0001";

    private static final StandInPushService SERVICE = new StandInPushService();

    /**
     * Does nothing here; the real SDK sets itself up in init.
     */
    public static void init(Context context) {
        // nothing to set up: the stand-in has no connection
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    /** Test hook: the account last bound with bindAccount, or null if none / unbound. */
    public static String getBoundAccount() {
        return SERVICE.account;
    }

    private static final class StandInPushService implements CloudPushService {
        volatile String deviceId;
        volatile String account;

        @Override
        public void register(Context context, CommonCallback callback) {
            // A fixed id, given at once; the real SDK calls back later.
            deviceId = DEVICE_ID;
            if (callback != null) {
                callback.onSuccess(deviceId);
            }
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            if (account == null || account.isEmpty()) {
                if (callback != null) {
                    callback.onFailed("ACCOUNT_EMPTY", "account is empty");
                }
                return;
            }
            this.account = account;
            if (callback != null) {
                callback.onSuccess("bind account success");
            }
        }

        @Override
        public void unbindAccount(CommonCallback callback) {
            this.account = null;
            if (callback != null) {
                callback.onSuccess("unbind account success");
            }
        }

        @Override
        public void checkPushChannelStatus(CommonCallback callback) {
            if (callback != null) {
                callback.onSuccess("on");
            }
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }
    }
}
