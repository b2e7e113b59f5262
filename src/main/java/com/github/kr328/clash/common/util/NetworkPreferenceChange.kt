package com.github.kr328.clash.common.util

import kotlinx.coroutines.withTimeout

/**
 * Confirms, saves and, while the service runs, stops and restarts it so the change takes effect.
 * A stop that does not finish in time throws TimeoutCancellationException.
 */
suspend fun applyNetworkPreferenceChange(
    running: Boolean,
    confirm: suspend () -> Boolean,
    apply: suspend () -> Unit,
    stop: suspend () -> Unit,
    restart: suspend () -> Boolean,
): NetworkPreferenceResult {
    if (!confirm()) return NetworkPreferenceResult.Cancelled
    apply()
    if (!running) return NetworkPreferenceResult.Saved
    withTimeout(15_000L) { stop() }
    return if (restart()) NetworkPreferenceResult.Restarted else NetworkPreferenceResult.Stopped
}
