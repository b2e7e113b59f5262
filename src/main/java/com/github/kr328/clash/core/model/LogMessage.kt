/*
 * A serializable log entry with a severity level, text and numeric time.
 */
package com.github.kr328.clash.core.model

import kotlinx.serialization.Serializable

@Serializable
data class LogMessage(val level: Level, val message: String, val time: Long) {
    @Serializable
    enum class Level { Debug, Info, Warning, Error }
}
