package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

class QueryAirportNodes : suspend (IClashManager) -> Any? {

    override suspend fun invoke(manager: IClashManager): Any? {
        // Returns the manager's result unchanged.
        return manager.queryAirportNodes()
    }
}
