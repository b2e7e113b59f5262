/*
 * Pulls traffic figures through the Clash connection on every tick, and refreshes nodes less often
 * using a counter held outside this object.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.util.withClash
import kotlin.jvm.internal.Ref

internal class TrafficAndNodeTick(
    private val activity: MainActivity,
    private val design: MainDesign,
    private val nodeRefreshTicks: Ref.IntRef,
) : suspend (Long) -> Unit {
    override suspend fun invoke(tick: Long) {
        design.setForwarded(withClash { queryTrafficTotal() })
        // Nodes are refreshed on every fifth tick while the activity is started
        if (activity.activityStarted && ++nodeRefreshTicks.element % 5 == 0) {
            activity.fetchNode(design)
        }
    }
}
