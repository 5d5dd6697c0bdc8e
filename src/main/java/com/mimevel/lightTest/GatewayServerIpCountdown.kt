/*
 * Maps tick t to 14 - t: tick 0 gives 14, tick 14 gives 0.
 */
package com.mimevel.lightTest

import io.reactivex.functions.Function

object GatewayServerIpCountdown : Function<Long, Long> {
    override fun apply(t: Long) = 15 - t - 1
}
