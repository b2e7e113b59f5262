package com.github.kr328.clash.core.util

import java.util.Locale

/**
 * Decodes one 32-bit half of the engine's traffic value: the top two bits are a unit (bytes, KiB,
 * MiB, GiB), the low 30 bits the count in that unit.
 */
fun scaleTraffic(value: Long): Long = (value and 0x3FFFFFFFL) shl (10 * ((value ushr 30) and 3L).toInt())

fun trafficString(bytes: Long): String {
    if (bytes < 1024) return "$bytes B"
    val units = arrayOf("KB", "MB", "GB", "TB")
    var value = bytes / 1024.0
    var unit = 0
    while (value >= 1024 && unit < units.size - 1) {
        value /= 1024
        unit++
    }
    return String.format(Locale.getDefault(), "%.2f %s", value, units[unit])
}
