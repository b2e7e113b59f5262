/*
 * Suspends, checking every 50 ms, until broadcasts report Clash running, with no timeout.
 */
package com.github.kr328.clash

import com.github.kr328.clash.remote.Remote
import kotlinx.coroutines.delay

private suspend fun MainActivity.waitForClashRunning() {
    while (!Remote.broadcasts.clashRunning) {
        delay(50)
    }
}
