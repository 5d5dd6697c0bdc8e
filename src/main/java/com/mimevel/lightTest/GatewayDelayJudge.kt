/*
 * Maps tick t to 5 - t: tick 0 gives 5, tick 5 gives 0.
 */
package com.mimevel.lightTest

import io.reactivex.functions.Function

object GatewayDelayJudge : Function<Long, Long> {
    override fun apply(t: Long) = 6 - t - 1
}
