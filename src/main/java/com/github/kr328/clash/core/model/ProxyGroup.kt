package com.github.kr328.clash.core.model

import kotlinx.serialization.Serializable

/**
 * `type` is the engine's group type ("Selector", "URLTest", "Fallback", "LoadBalance", "Relay");
 * `now` is the member the group currently routes through.
 */
@Serializable
data class ProxyGroup(val type: String, val proxies: List<Proxy>, val now: String)
