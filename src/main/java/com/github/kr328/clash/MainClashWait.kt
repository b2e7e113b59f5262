/*
 * Suspends, polling every 50 ms, until the clashRunning broadcast flag turns false.
 */
package com.github.kr328.clash

import com.github.kr328.clash.remote.Remote

import kotlinx.coroutines.delay

internal suspend fun mainClashWait() {
    while (Remote.broadcasts.clashRunning) {
        delay(50)
    }
}
