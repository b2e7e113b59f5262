/*
 * Passes the chosen node name to the clash manager and returns its Boolean result unchanged.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

class SelectAirportNode(
    private val selected: String,
) : suspend (IClashManager) -> Boolean {

    override suspend fun invoke(manager: IClashManager): Boolean {
        return manager.selectAirportNode(selected)
    }
}
