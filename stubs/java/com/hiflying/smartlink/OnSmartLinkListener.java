/* Stand-in for the unserved HiFlying SmartLink SDK: provisioning callbacks (main thread). */
package com.hiflying.smartlink;

public interface OnSmartLinkListener {

    void onLinked(SmartLinkedModule module);

    void onCompleted();

    void onTimeOut();
}
