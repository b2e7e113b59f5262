/*
 * Implements IClashManager for RemoteService by forwarding each call. Node listing, selection and
 * testing go to an AirportNodeManager built for this service. Override calls go to OverrideStore,
 * and everything else goes straight to the Clash engine.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.service.remote.IClashManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ClashManager(private val context: RemoteService) : IClashManager {
    private val nodes = AirportNodeManager(context)

    override suspend fun queryAirportNodes() = nodes.query()
    override suspend fun selectAirportNode(name: String) = nodes.select(name)
    override suspend fun testAirportNodes() = nodes.test()
    override suspend fun healthCheck(group: String) = Clash.healthCheck(group)
    // Some actions open connections (the local proxy checks), so they run off the caller's thread.
    override suspend fun airportRequest(request: String) = withContext(Dispatchers.IO) { Clash.airportRequest(request) }
    override suspend fun queryLocalProxyAddress() = Clash.queryLocalProxyAddress()
    override suspend fun queryTunActive() = Clash.queryTunActive()
    override suspend fun queryTunnelState() = Clash.queryTunnelState()
    /**
     * Session reads come back as a separate copy, so changing the result does not change the
     * stored session.
     */
    override suspend fun queryOverride(slot: Clash.OverrideSlot) = OverrideStore.query(context, slot)
    /**
     * The engine gets the new merged override as part of this same call.
     */
    override suspend fun patchOverride(slot: Clash.OverrideSlot, override: ConfigurationOverride) = OverrideStore.patch(context, slot, override)
    override suspend fun queryTrafficTotal() = Clash.queryTrafficTotal()
    override suspend fun queryProviders() = Clash.queryProviders()
}
