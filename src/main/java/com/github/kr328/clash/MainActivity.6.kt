/*
 * Refreshes the main screen from the core and the stored profile and account state. fetch reads
 * each value through withProfile or withClash and pushes it to MainDesign, while two busy flags
 * decide whether it may replace the connection status text.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.account.AirportAccount
import com.github.kr328.clash.common.account.ExportName
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile

class MainActivity : BaseActivity<MainDesign>() {
    /**
     * While either flag is true, fetch skips the status line so that another operation's message
     * stays visible.
     */
    var accountBusy = false
    var connectionBusy = false

    // Gathers the profile, proxy, tunnel and provider state and pushes it to the design.
    suspend fun fetch(design: MainDesign) {
        val running = Remote.broadcasts.clashRunning
        design.setClashRunning(running)
        fetchNode(design)
        val active = withProfile { queryActive() }
        val account = AirportAccount.load(this)
        // False when there is no active profile; when running, this picks the account email over
        // the profile name.
        val managed = active != null && ExportName.managed(this, active.uuid.toString(), active.source)
        val accountBlock = active?.let {
            ExportName.blockReason(this, it.uuid.toString(), it.source, it.expire, it.upload, it.download, it.total)
        }.orEmpty()
        val proxy = withClash { getProxy() }
        fetchSummary(design)
        if (!accountBusy && !connectionBusy) {
            // The first matching case wins: running with a non-blank proxy, then running, then no
            // profile, then a block reason, then the default hint.
            val status = when {
                running && proxy.isNotBlank() -> "本机 HTTP 代理：http://$proxy"
                running -> "代理已启动 · ${(if (managed) account?.email else active?.name).orEmpty()}"
                active == null -> "未连接 · 请导入订阅或登录账号"
                accountBlock.isNotBlank() -> "未连接 · $accountBlock"
                else -> "未连接 · 点击大圆开关连接"
            }
            design.setConnectionStatus(status)
        }
        val st = withClash { queryTunnelState() }
        val providers = withClash { queryProviders() }
        val persistedMode = withClash { queryGlobalMode() }
        // When running, the live tunnel mode is shown; otherwise the persisted mode is shown, and
        // both are passed on.
        val mode = if (running) st.mode else persistedMode
        val enableVpn = uiStore.enableVpn
        val tunEnabled = withClash {
            // Falls back to false when onValue yields null.
            queryOverride(Clash.OverrideSlot.Session).tunGateway.onValue { it.enable } ?: false
        }
        design.setNetworkState(
            mode,
            persistedMode,
            running,
            enableVpn,
            tunEnabled,
            proxy,
        )
        design.setHasProviders(providers.isNotEmpty())
        design.setProfileName(active?.name)
    }
}
