/*
 * Provides one shared Rx Action that ignores the completion signal.
 */
package com.mimevel.frame

import io.reactivex.functions.Action

object GatewayCommunicateNoOpAction : Action {
    // 完成时无需处理
    override fun run() {
    }
}
