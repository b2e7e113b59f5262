package com.github.kr328.clash

import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.util.withClash
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class WaitForClashStop(
    private val activity: MainActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Poll until the service reports stopped and the tun device is gone
        while (Remote.broadcasts.clashRunning || withClash { queryTunActive() }) {
            // Both conditions must clear. It polls every 50 ms with no timeout.
            delay(50)
        }
    }
}
