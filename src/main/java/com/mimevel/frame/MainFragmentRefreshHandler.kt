/*
 * Handler on the creating thread's looper; messages reach only the base handleMessage.
 */
package com.mimevel.frame

import android.os.Handler
import android.os.Message

class MainFragmentRefreshHandler : Handler(){

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
    }
}
