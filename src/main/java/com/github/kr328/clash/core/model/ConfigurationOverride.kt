package com.github.kr328.clash.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Values laid over the profile's own settings; null keeps the profile's value.
 */
@Serializable
class ConfigurationOverride {
    var mode: TunnelState.Mode? = null

    @SerialName("store-alias")
    var storeAlias: String? = null

    @SerialName("allow-lan")
    var allowLan: Boolean? = null

    var ipv6: Boolean? = null

    @SerialName("unified-delay")
    var unifiedDelay: Boolean? = null

    @SerialName("tcp-concurrent")
    var tcpConcurrent: Boolean? = null

    @SerialName("geodata-mode")
    var geodataMode: Boolean? = null
}
