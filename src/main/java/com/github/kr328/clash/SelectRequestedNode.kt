/*
 * Selects the design's requestedNode through the manager and returns the call's Boolean result.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.service.remote.IClashManager

internal suspend fun IClashManager.selectRequestedNode(design: MainDesign): Boolean {
    val node = design.requestedNode
    return selectAirportNode(node)
}
