package com.github.kr328.clash.util

import android.content.Context
import android.content.Intent
import android.net.VpnService
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.ClashService
import com.github.kr328.clash.service.TunService
import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.IProfileManager
import com.github.kr328.clash.store.UiStore

/** Waits until RemoteService is bound, then runs [block] on its clash manager. */
suspend fun <T> withClash(block: suspend IClashManager.() -> T): T = Remote.service.remote.get().clash.block()

suspend fun <T> withProfile(block: suspend IProfileManager.() -> T): T = Remote.service.remote.get().profile.block()

/** Returns the VPN consent intent when TUN is on and consent is missing; else starts the service. */
fun Context.startClashService(): Intent? {
    if (UiStore(this).enableVpn) {
        VpnService.prepare(this)?.let { return it }
        startService(Intent(this, TunService::class.java))
    } else {
        startService(Intent(this, ClashService::class.java))
    }
    return null
}

fun Context.stopClashService() {
    stopService(Intent(this, ClashService::class.java))
    stopService(Intent(this, TunService::class.java))
}
