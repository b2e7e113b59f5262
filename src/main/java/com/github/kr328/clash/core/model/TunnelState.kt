/*
 * A serializable routing mode: Direct, Global, Rule or Script.
 */
package com.github.kr328.clash.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TunnelState(val mode: Mode) {
    @Serializable
    enum class Mode { Direct, Global, Rule, Script }
}
