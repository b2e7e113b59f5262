/*
 * The VPN variant of ClashService, with the same start and destroy handling. Its ClashRuntime gets
 * a builder for the TUN device.
 */
package com.github.kr328.clash.service

import android.content.Intent
import android.net.VpnService
import com.github.kr328.clash.service.clash.ClashRuntime
import java.net.InetAddress

class TunService : VpnService() {
    private val runtime = ClashRuntime(this) {
        // The /0 route sends all IPv4 traffic into the device. establish returns null without VPN
        // permission, which fails the start.
        Builder()
            .setSession("Clash")
            .addAddress(InetAddress.getByAddress(byteArrayOf(10, 0, 8, 1)), 30)
            .addRoute(InetAddress.getByAddress(ByteArray(4)), 0)
            .establish() ?: throw IllegalStateException("VPN permission revoked")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        runtime.start()
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        runtime.destroy()
        super.onDestroy()
    }
}
