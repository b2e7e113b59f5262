/*
 * Reads two flags from the private "ui" preferences through the application context: VPN defaults
 * on, the hidden icon defaults off, and enableVpn saves asynchronously with apply().
 */
package com.github.kr328.clash.store

import android.content.Context

/** The app's own UI preferences. */
class UiStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("ui", Context.MODE_PRIVATE)

    var enableVpn: Boolean
        get() = prefs.getBoolean("enable_vpn", true)
        set(value) = prefs.edit().putBoolean("enable_vpn", value).apply()

    val hideAppIcon: Boolean
        get() = prefs.getBoolean("hide_app_icon", false)
}
