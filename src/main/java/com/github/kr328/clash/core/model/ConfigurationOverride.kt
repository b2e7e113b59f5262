package com.github.kr328.clash.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Values laid over the profile's own settings; null keeps the profile's value.
 */
@Serializable
class ConfigurationOverride {
    var mode: TunnelState.Mode? = null

    @SerialName("allow-lan")
    var allowLan: Boolean? = null

    @SerialName("unified-delay")
    var unifiedDelay: Boolean? = null
}
