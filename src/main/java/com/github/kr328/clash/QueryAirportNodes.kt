/*
 * Forwards the airport-node query to the clash manager, returning its string unchanged.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

class QueryAirportNodes : suspend (IClashManager) -> String {

    override suspend fun invoke(manager: IClashManager): String {
        return manager.queryAirportNodes()
    }
}
