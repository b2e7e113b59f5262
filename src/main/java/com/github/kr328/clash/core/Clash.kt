package com.github.kr328.clash.core

import com.github.kr328.clash.core.bridge.Bridge
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import kotlinx.serialization.json.Json

object Clash {
    @JvmField
    val ConfigurationOverrideJson = Json {
        ignoreUnknownKeys = true
    }

    /**
     * 查询代理组信息
     * @param groupName 代理组名称
     * @return ProxyGroup 代理组信息，查询失败时返回名为 "Unknown" 的空代理组
     */
    fun queryGroup(groupName: String, sort: ProxySort): ProxyGroup {
        val groupJson = Bridge.nativeQueryGroup(groupName, sort.name)

        if (groupJson != null) {
            // Uses the default Json, so any field ProxyGroup does not declare makes this throw.
            return Json.decodeFromString(ProxyGroup.serializer(), groupJson)
        }

        return ProxyGroup("Unknown", emptyList(), "")
    }

    /**
     * 查询当前隧道状态
     * @return TunnelState 隧道状态
     */
    fun queryTunnelState(): TunnelState {
        val tunnelStateJson = Bridge.nativeQueryTunnelState()
        return Json.decodeFromString(TunnelState.serializer(), tunnelStateJson)
    }
}
