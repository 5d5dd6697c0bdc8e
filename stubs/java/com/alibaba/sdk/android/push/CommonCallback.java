/* Stand-in for the unserved Aliyun mobile push SDK: result callback of push service calls. */
package com.alibaba.sdk.android.push;

public interface CommonCallback {

    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
