/*
 * Applies a change to the tunnel mode or TUN setting and reports the result as a toast. The busy
 * flags keep such changes from overlapping, and the service is restarted if needed.
 * applyNetworkPreferenceChange receives four callbacks: apply the overrides, stop the service and
 * wait, clear the overrides, and start the service. Every exit path clears connectionBusy and
 * refreshes the design through fetch.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.util.NetworkPreferenceResult
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.util.startClashService
import com.github.kr328.clash.util.stopClashService
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay

// This file shows one part of the MainActivity class: the coroutine that applies
// network preference changes, switches the busy flags and reports the outcome to the user.
// Members used here but declared elsewhere in the class:
//   suspend fun fetch(design: MainDesign)
class MainActivity : BaseActivity<MainDesign>() {
    /**
     * While either flag is set, changeNetworkPreferences refuses to start. Only connectionBusy is
     * set and cleared in this code.
     */
    var accountBusy = false
    var connectionBusy = false

    suspend fun changeNetworkPreferences(
        mode: TunnelState.Mode?,
        tunEnabled: Boolean? = null,
        followConfig: Boolean = false
    ) {
        val activeDesign = design ?: return

        // An overlapping request only keeps the busy indicator on. It does not touch the flags, so
        // the running call still owns clearing them.
        if (accountBusy || connectionBusy) {
            activeDesign.setConnectionBusy(true)
            return
        }
        connectionBusy = true
        activeDesign.setConnectionBusy(true)
        var changedRunning = false
        // A mode change or a switch back to the profile's own mode
        val modeChanged = mode != null || followConfig
        // Read once before any callback runs, so later callbacks cannot change what is passed in.
        val wasRunning = Remote.broadcasts.clashRunning
        var fatalError: Throwable? = null
        try {
            val result = applyNetworkPreferenceChange(
                wasRunning,
                {
                    if (modeChanged)
                        NetworkPreferences.setModeOverride(mode)
                    tunEnabled?.let { NetworkPreferences.setTunEnabled(it) }
                },
                {
                    stopClashService()
                    // Polls every 200 ms until the broadcast reports the service stopped. The loop
                    // itself has no bound.
                    while (Remote.broadcasts.clashRunning)
                        delay(200)
                },
                {
                    NetworkPreferences.clearOverrides()
                },
                {
                    // Set before starting so the catch blocks know the service was started by this
                    // call.
                    changedRunning = true
                    startClashService()
                }
            )
            // followConfig takes precedence over mode, and mode over tunEnabled. For example,
            // followConfig=true with mode=Rule still uses the follow-config label.
            val label = when {
                followConfig -> "跟随配置"
                mode != null -> if (mode == TunnelState.Mode.Rule) "智能模式" else "全局模式"
                tunEnabled == true -> "虚拟网卡 TUN 已开启"
                else -> "虚拟网卡 TUN 已关闭（仅本机代理）"
            }
            when (result) {
                NetworkPreferenceResult.Unchanged -> Unit
                NetworkPreferenceResult.Reloaded ->
                    activeDesign.showToast("$label，连接时生效", ToastDuration.Short)
                NetworkPreferenceResult.Restarted ->
                    activeDesign.showToast("$label，已重新连接", ToastDuration.Short)
                NetworkPreferenceResult.Saved ->
                    activeDesign.showToast("设置已保存，当前未连接", ToastDuration.Long)
            }
        } catch (_: TimeoutCancellationException) {
            // This must be caught before CancellationException because it is a subclass. The
            // service is stopped whether or not this call started it.
            stopClashService()
            activeDesign.showToast("网络设置切换超时，连接已停止，请重试", ToastDuration.Long)
        } catch (error: CancellationException) {
            // Stops the service only if this call started it. The cancellation is kept and
            // rethrown after cleanup.
            if (changedRunning)
                stopClashService()
            fatalError = error
        } catch (error: Exception) {
            if (changedRunning)
                stopClashService()
            activeDesign.showToast(
                error.message?.takeUnless { "://" in it } ?: "网络设置未能应用，请重试",
                ToastDuration.Long
            )
        } catch (error: Throwable) {
            fatalError = error
        } finally {
            connectionBusy = false
            // The indicator stays on if an account operation is still running.
            activeDesign.setConnectionBusy(accountBusy)
            fetch(activeDesign)
        }

        // Rethrown only after the finally block, so the flags and the design are restored first.
        fatalError?.let { throw it }
    }
}
