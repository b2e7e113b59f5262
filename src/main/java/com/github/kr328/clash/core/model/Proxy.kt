package com.github.kr328.clash.core.model

import kotlinx.serialization.Serializable

/**
 * `delay` is -1 while untested, 0 after a failed check, otherwise milliseconds.
 */
@Serializable
data class Proxy(val name: String, val type: String, val delay: Int)
