package com.github.kr328.clash.core.model

import kotlinx.serialization.Serializable

/**
 * A proxy or rule provider of the running profile. `vehicleType` is the profile's provider type
 * ("http", "file", "inline"); `updatedAt` is the time of its local copy in ms, 0 when there is none.
 */
@Serializable
data class Provider(val name: String, val type: Type, val vehicleType: String, val updatedAt: Long) {
    @Serializable
    enum class Type { Proxy, Rule }
}
