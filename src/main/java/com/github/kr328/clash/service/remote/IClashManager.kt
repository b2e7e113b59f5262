package com.github.kr328.clash.service.remote

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.core.model.TunnelState

interface IClashManager {
    /** JSON `{profile, group, selected, nodes:[{name,type,delay}], running, error?}`. */
    suspend fun queryAirportNodes(): String
    suspend fun selectAirportNode(name: String): Boolean
    /** JSON `{tested, failed, error?}`; the delays then show in [queryAirportNodes]. */
    suspend fun testAirportNodes(): String
    suspend fun healthCheck(group: String)
    /** Passes a JSON `{action, …}` request to the engine and returns its JSON answer. */
    suspend fun airportRequest(request: String): String
    suspend fun queryLocalProxyAddress(): String?
    suspend fun queryTunActive(): Boolean
    suspend fun queryTunnelState(): TunnelState
    suspend fun queryOverride(slot: Clash.OverrideSlot): ConfigurationOverride
    suspend fun patchOverride(slot: Clash.OverrideSlot, override: ConfigurationOverride)
    suspend fun queryTrafficTotal(): Long
    suspend fun queryProviders(): List<Provider>
}
