/* Stand-in for the unserved Aliyun mobile push SDK: the push service (see PushServiceFactory). */
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

    void register(Context context, CommonCallback callback);

    void bindAccount(String account, CommonCallback callback);

    void unbindAccount(CommonCallback callback);

    /** Answers "on" through onSuccess. */
    void checkPushChannelStatus(CommonCallback callback);

    /** The device id given at registration, or null before it. */
    String getDeviceId();
}
