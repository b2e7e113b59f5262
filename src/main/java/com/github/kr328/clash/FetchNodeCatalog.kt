/*
 * Suspends and returns the manager's airport node query as one String.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

internal suspend fun IClashManager.fetchNodeCatalog(): String {
    return queryAirportNodes()
}
