/*
 * Builds the main screen. main installs a MainDesign and then loops over a select that merges
 * activity events, requests from the design and, while Clash runs, a one-second ticker. Events and
 * most requests end in fetch(design). fetchNode and fetchSummary turn the queried data into the
 * node list, the selected-node line and the account summary. fetchNode parses a JSON catalog from
 * the Clash side, and fetchSummary chooses between the active profile's own usage and the
 * logged-in account session.
 */
package com.github.kr328.clash

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.github.kr328.clash.common.account.AccountNetworkException
import com.github.kr328.clash.common.account.AccountSession
import com.github.kr328.clash.common.account.AirportAccount
import com.github.kr328.clash.common.account.ExportName
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.util.NetworkPreferenceResult
import com.github.kr328.clash.common.util.applyNetworkPreferenceChange
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.model.SubscriptionUserAgent
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.util.stopClashService
import com.github.kr328.clash.util.startClashService
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile
import com.pangzi.clashmeta.R
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONArray
import org.json.JSONObject

class MainActivity : BaseActivity<MainDesign>() {
    /*
     * Profile and core calls go through withProfile and
     * withClash. The fields accountBusy, connectionBusy, connectionRevision and telegramBusy are
     * shared between the status toggle and the Telegram proxy hand-off, so the hand-off refuses to run
     * while a toggle is in progress.
     */
    override suspend fun main() {
        val design = MainDesign(this)

        setContentDesign(design)

        // mainLoop runs in its own coroutine, so the event loop below starts without waiting for
        // it.
        launch {
            mainLoop(design)
        }

        // The first fetch fills the design before any event arrives; later refreshes come from the
        // event loop.
        fetch(design)

        // Emits every 1000 ms with no initial delay; it is only read while clashRunning is true.
        val ticker = ticker(TimeUnit.SECONDS.toMillis(1), 0)
        val tick = TrafficAndNodeTick(this, design, Ref.IntRef())

        try {
            while (isActive) {
                // Both channels are polled together and whichever yields first is handled; the loop
                // ends once the coroutine is no longer active.
                select<Unit> {
                    events.onReceive {
                        if (it == Event.ActivityStart) fetch(design) else mainEvent(it, design)

                        if (it == Event.ProfileChanged) {
                            // Releases the active profile by uuid, and with no active profile the
                            // lambda returns early. The toast below is skipped when withProfile
                            // yields null.
                            withProfile { release(queryActive()?.uuid ?: return@withProfile) }
                                ?: return@onReceive

                            design.showToast("有新配置可用，下次连接或重启模式时生效", ToastDuration.Long)
                        }
                    }

                    design.requests.onReceive {
                        try {
                            when (it) {
                                MainDesign.Request.ToggleStatus -> {
                                    // Shadows the field: null while account or connection work is busy,
                                    // otherwise the current revision, so null means the toggle is refused.
                                    val connectionRevision =
                                        if (accountBusy || connectionBusy) null else connectionRevision

                                    if (connectionRevision == null) {
                                        design.showToast("正在切换账号，请稍候", ToastDuration.Long)

                                        return@onReceive
                                    }

                                    // Set before the toggle and cleared in finally, so
                                    // openTelegramProxy rejects requests for the whole toggle, even one
                                    // that throws.
                                    connectionBusy = true

                                    try {
                                        if (clashRunning)
                                            stopClashService()
                                        else
                                            design.startClash()
                                    } finally {
                                        connectionBusy = false
                                    }
                                    fetch(design)
                                }
                                MainDesign.Request.OpenAccount -> showAccount()
                                MainDesign.Request.OpenStore -> openStore(BrandPage.Shop)
                                MainDesign.Request.OpenForgotPassword -> openStore(BrandPage.ForgotPassword)
                                MainDesign.Request.OpenInvite -> openStore(BrandPage.Invite)
                                MainDesign.Request.OpenProxy -> {
                                    design.showNodeMenu()
                                    fetchNode(design)
                                }
                                MainDesign.Request.OpenAdvancedProxy -> startActivity(NodesActivity::class.intent)
                                MainDesign.Request.OpenProfiles -> startActivity(ProfilesActivity::class.intent)
                                MainDesign.Request.OpenImport -> startActivity(ImportActivity::class.intent)
                                MainDesign.Request.OpenProviders -> startActivity(ProvidersActivity::class.intent)
                                MainDesign.Request.OpenLogs -> {
                                    // Shows the live logcat screen while that service runs, otherwise
                                    // the saved logs screen.
                                    if (LogcatService.running) {
                                        startActivity(LogcatActivity::class.intent)
                                    } else {
                                        startActivity(LogsActivity::class.intent)
                                    }
                                }
                                MainDesign.Request.OpenSettings -> startActivity(SettingsActivity::class.intent)
                                MainDesign.Request.OpenHelp -> startActivity(HelpActivity::class.intent)
                                MainDesign.Request.OpenAbout ->
                                    design.showAbout(withContext(Dispatchers.IO, AppVersionName(this@MainActivity)))
                                MainDesign.Request.TestNodes -> testNodes()
                                MainDesign.Request.RefreshNodes -> refreshNodes()
                                MainDesign.Request.SelectNode -> selectNode(design)
                                MainDesign.Request.Support1 -> openSupport(0)
                                MainDesign.Request.Support2 -> openSupport(1)
                                MainDesign.Request.Support3 -> openSupport(2)
                                MainDesign.Request.SmartMode -> changeNetworkPreferences(TunnelState.Mode.Rule)
                                MainDesign.Request.GlobalMode -> changeNetworkPreferences(TunnelState.Mode.Global)
                                MainDesign.Request.FollowProfileMode -> changeNetworkPreferences(null, followConfig = true)
                                MainDesign.Request.ToggleTun -> changeNetworkPreferences(null, tunEnabled = !uiStore.enableVpn)
                                MainDesign.Request.CopyHttp, MainDesign.Request.CopySocks -> copyLocalProxy(false)
                                MainDesign.Request.CopyPort -> copyLocalProxy(true)
                                MainDesign.Request.TelegramProxy -> openTelegramProxy()
                            }
                        } finally {
                            // Releases the lock MainDesign.request puts on the controls.
                            design.setConnectionBusy(accountBusy || connectionBusy)
                        }
                    }
                    if (clashRunning) {
                        ticker.onReceive {
                            tick(0L)
                        }
                    }
                }
            }
        } finally {
            ticker.cancel()
        }
    }

    private var accountBusy = false

    private var connectionBusy = false

    /**
     * Read before and after the checks in openTelegramProxy; a changed value aborts the hand-off.
     */
    internal var connectionRevision = 0L

    /**
     * Guards openTelegramProxy against overlapping runs.
     */
    private var telegramBusy = false

    private suspend fun copyLocalProxy(portOnly: Boolean) {
        try {
            val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // When portOnly is true only the port is copied, otherwise the loopback address with the
            // port.
            clipboardManager.setPrimaryClip(
                ClipData.newPlainText(
                    "本机代理",
                    if (portOnly) "54321" else "127.0.0.1:54321",
                )
            )
            // design is nullable here, and a null design skips the toast silently.
            design?.showToast("已复制", ToastDuration.Short)
        } catch (e: Exception) {
            design?.showToast("复制失败，请重试", ToastDuration.Long)
        }
    }

    private suspend fun openSupport(index: Int) {
        try {
            // The reply must be JSON with code and body, and body is itself a JSON array string of
            // addresses.
            val config = JSONObject(withClash(SupportRequest()))

            // error throws IllegalStateException, which the generic catch below turns into the
            // failure toast.
            if (config.optInt("code") != 200) error("客服地址读取失败，请稍后重试")

            // An index past the end of the array makes getString throw JSONException, which is
            // reported the same way.
            val value = JSONArray(config.getString("body")).getString(index)
            val uri = Uri.parse(value)
            if (uri.scheme !in listOf("http", "https") || uri.host.isNullOrBlank() || uri.userInfo != null) {
                error("客服地址无效")
            }

            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (error: CancellationException) {
            throw error
        } catch (e: Exception) {
            design?.showToast("无法打开客服页面，请稍后重试", ToastDuration.Long)
        }
    }

    internal suspend fun openTelegramProxy() {
        // Refused while another hand-off or a toggle is running, or when clashRunning is false.
        if (telegramBusy || connectionBusy || !Remote.broadcasts.clashRunning) {
            design?.showToast("请先开启连接并等待完成", ToastDuration.Short)
            return
        }

        // The flag is set on both the activity and the design so the more menu can reflect it;
        // both are reset in finally.
        telegramBusy = true
        design?.apply {
            telegramBusy = true
            updateMoreMenu()
        }

        try {
            // The revision and active profile are captured before the checks, which suspend, so
            // any change made meanwhile can be detected.
            val revision = connectionRevision
            val before = withProfile { queryActive()?.uuid }

            val socks = withClash(LocalProxyAddressQuery())
            // Any other address makes check throw, which ends in the generic failure toast.
            check(socks == "127.0.0.1:54321")

            // The status JSON must have ready set to true; a missing key counts as false through
            // optBoolean.
            check(JSONObject(withClash(TelegramProxyReadyRequest())).optBoolean("ready"))

            val after = withProfile { queryActive()?.uuid }

            // Only hand the proxy over if neither the connection nor the active profile changed meanwhile
            check(
                Remote.broadcasts.clashRunning && !connectionBusy && connectionRevision == revision &&
                    after == before
            )

            // If no installed app handles the tg scheme, startActivity throws
            // ActivityNotFoundException, which gets its own toast below.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("tg://socks?server=127.0.0.1&port=54321")))

            design?.showToast("已打开电报，请在电报确认添加代理", ToastDuration.Long)
        } catch (e: CancellationException) {
            throw e
        } catch (e: ActivityNotFoundException) {
            design?.showToast("未找到已安装的电报应用", ToastDuration.Long)
        } catch (e: Exception) {
            design?.showToast("本机 SOCKS5 代理未就绪或连接已改变，请重试", ToastDuration.Long)
        } finally {
            // Runs on every exit path, including cancellation, so a failed attempt never leaves
            // the hand-off locked.
            telegramBusy = false
            design?.apply {
                telegramBusy = false
                updateMoreMenu()
            }
        }
    }


    private suspend fun selectNode(design: MainDesign) {
        val node = design.requestedNode
        if (withClash { selectRequestedNode(design) })
            design.showToast("已选择 $node", ToastDuration.Short)
        else
            design.showToast("节点未能切换，请刷新列表后重试", ToastDuration.Long)
        fetchNode(design)
    }

    /*
     * Refreshes the active profile from the main screen, showing progress and results on the design.
     * Profiles managed by an account are handed to an account sync, and all others are updated
     * directly. Two busy flags keep account work and connection work from overlapping. A direct update
     * always clears its flag and fetches the design again, whether it succeeds or fails.
     */

    /**
     * Returns at once while either flag is set, so a repeated request during running work does
     * nothing.
     */
    private suspend fun refreshNodes() {
        if (accountBusy || connectionBusy) return

        val design = design ?: return

        val active = withProfile { queryActive() }

        // With no active profile, a saved account session triggers a sync instead of the prompt
        // message.
        if (active == null) {
            if (AirportAccount.load(this) != null) {
                accountOperation(false) { syncAccountProfile() }
                return
            }

            design.setNodeOperation("\u8bf7\u5148\u5bfc\u5165\u8ba2\u9605\u6216\u767b\u5f55\u8d26\u53f7")
            return
        }

        val uuid = active.uuid
        val source = active.source

        // Profiles managed by an account are refreshed through the account.
        if (ExportName.managed(this, uuid.toString(), source)) {
            val session = AirportAccount.load(this)

            // A missing session, or one whose profile differs from this uuid, falls in here; only
            // a present session leads to a sync, otherwise the block reason is shown.
            if (session?.profile != uuid.toString()) {
                if (session != null) {
                    accountOperation(true) { syncAccountProfile() }
                    return
                }

                design.setNodeOperation(ExportName.blockReason(this, uuid.toString(), source))
                return
            }

            accountOperation(false) { syncAccountProfile() }
            return
        }

        // Set before the update so that calls made while it runs return early at the top.
        connectionBusy = true
        design.setConnectionBusy(true)

        design.setNodeOperation(
            if (active.type == Profile.Type.File)
                "\u6b63\u5728\u91cd\u65b0\u52a0\u8f7d\u672c\u5730\u914d\u7f6e\u2026"
            else
                "\u6b63\u5728\u66f4\u65b0\u5f53\u524d\u8ba2\u9605\u2026"
        )

        try {
            withProfile { refreshNodesPatch(this, active) }

            design.setNodeOperation(
                if (active.type == Profile.Type.File)
                    "\u672c\u5730\u914d\u7f6e\u5df2\u91cd\u65b0\u52a0\u8f7d"
                else
                    "\u5f53\u524d\u8ba2\u9605\u5df2\u66f4\u65b0"
            )
        } catch (e: CancellationException) {
            // Rethrown so the coroutine still stops, while the finally block still runs.
            throw e
        } catch (e: Exception) {
            // Errors that may contain the subscription link or a token are not shown.
            val message = e.message
                ?.takeUnless { it.contains("://") || it.contains("token", ignoreCase = true) }
                ?: "\u5f53\u524d\u8ba2\u9605\u66f4\u65b0\u5931\u8d25\uff0c\u5df2\u4fdd\u7559\u539f\u914d\u7f6e"

            design.setNodeOperation(message)
        } finally {
            connectionBusy = false
            // Passes accountBusy rather than false so the indicator stays on while account work
            // continues.
            design.setConnectionBusy(accountBusy)
            fetch(design)
        }
    }

    /*
     * Runs a node latency test from the main screen and reports the outcome through the design. Two
     * busy flags stop overlapping work, the test waits up to sixty seconds for a JSON result, and the
     * result becomes a status message. The flag is always cleared and nodes are always refetched
     * afterwards.
     */
    private suspend fun testNodes() {
        val design = design ?: return
        // Another connection or account operation is running, so only the indicator is refreshed
        // and no second test starts.
        if (connectionBusy || accountBusy) {
            design.setConnectionBusy(accountBusy || connectionBusy)
            return
        }
        connectionBusy = true
        design.setConnectionBusy(true)
        design.setNodeOperation("正在测试节点延迟…", true)
        // Shown in the node operation line once the test ends, whichever way it ends
        var message = "测试未完成，请稍后重试"
        try {
            // Bounded at 60,000 ms; expiry throws TimeoutCancellationException, which is handled
            // below.
            val result = withTimeout(60_000) {
                testNodesResult()
            }
            val root = JSONObject(result)
            if (root.optString("error").isNotBlank())
                throw IllegalStateException(root.optString("error"))
            if (root.optInt("tested") <= 0)
                throw IllegalStateException("暂无可测试的节点，请在节点列表中更新节点")
            val tested = root.optInt("tested")
            val failed = root.optInt("failed")
            // For tested 5 and failed 2, this reports 3 usable and 2 failed.
            message = "测试完成 · ${tested - failed} 个可用，$failed 个未通过"
            design.setNodeOperation(message)
            design.showToast(message, ToastDuration.Long)
        } catch (e: TimeoutCancellationException) {
            message = "节点延迟测试超时，请稍后重试"
        } catch (error: CancellationException) {
            // Other cancellations are rethrown so the coroutine stops. Timeouts are caught first
            // because they subclass CancellationException.
            throw error
        } catch (error: Exception) {
            // Messages containing a URL are replaced by a generic one
            message = error.message?.takeIf { !it.contains("://") } ?: "节点延迟测试失败"
        } finally {
            connectionBusy = false
            design.setNodeOperation(message)
            // Keeps the indicator on if an account operation is still running.
            design.setConnectionBusy(accountBusy)
            fetchNode(design)
        }
    }

    /*
     * Runs an account operation from the main screen and applies its result. It refuses to start while
     * either busy flag is set. A session with a restriction may stop the service; one without
     * activates the session's profile and sets the subscription user agent. Outcomes and failures are
     * shown on the design, and the finally block always clears accountBusy and refreshes it through
     * fetch.
     */
    // Runs an account operation while guarding against concurrent work, applies the
    // resulting subscription and reports the outcome on the design.
    suspend fun accountOperation(
        showToast: Boolean,
        operation: suspend () -> AccountSession,
    ): Boolean {
        // Returns false without running operation when an account or connection task is already in
        // progress.
        if (accountBusy || connectionBusy) return false

        var success = false
        accountBusy = true
        design?.setConnectionBusy(true)
        design?.setConnectionStatus("正在更新账号与订阅…")

        try {
            // Read before operation runs, so the comparison below sees the profile that was active
            // before the session could change it.
            val accountProfileBefore = withProfile { queryActive()?.uuid?.toString() }
            val session = operation()

            // A restricted account must not keep its previously active profile running
            if (session.restriction.isNotBlank() && accountProfileBefore == session.profile) {
                stopClashService()
            }

            if (session.restriction.isBlank()) {
                check(session.restriction.isBlank()) { session.restriction }

                check(session.authenticated && session.verified) {
                    "账号资料尚未完整验证，请在我的账号中刷新订阅重试"
                }

                ServiceStore(this@MainActivity).subscriptionUserAgent =
                    SubscriptionUserAgent.PangZi
                val profile = session.profile
                withProfile {
                    // An unknown UUID leaves the active profile unchanged, and a malformed profile
                    // string makes fromString throw into the generic catch.
                    queryByUUID(UUID.fromString(profile))?.let { setActive(it) }
                }

                check(session.ready) {
                    "订阅尚未完整就绪，请在我的账号中刷新订阅重试"
                }
            }

            // With a restriction, success just mirrors session.ready; without one, reaching here
            // means ready already passed its check.
            success = session.ready
            design?.showToast(
                session.restriction.ifBlank {
                    if (showToast) "账号已验证，订阅已导入并启用" else "节点已更新"
                },
                ToastDuration.Long,
            ) { }
            design?.setNodeOperation(session.restriction.ifBlank { "节点已更新" })
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Messages containing a URL could expose the subscription address
            val message = error.message?.takeIf {
                "://" !in it
            } ?: "账号或订阅更新失败，请稍后重试"
            design?.setNodeOperation(message)
            design?.showToast(message, ToastDuration.Long) { }
        } finally {
            accountBusy = false
            // Resets the indicator to the connection flag, so a running connection task keeps it
            // shown.
            design?.setConnectionBusy(connectionBusy)
            design?.let { fetch(it) }
        }

        return success
    }

    /*
     * Applies a change to the tunnel mode or TUN setting and reports the result as a toast. The busy
     * flags keep such changes from overlapping, and the service is restarted if needed.
     * applyNetworkPreferenceChange receives four callbacks: confirm the VPN permission, apply the
     * overrides, stop the service and wait, and start the service. Every exit path clears connectionBusy and
     * refreshes the design through fetch.
     */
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
        val changedRunning = Ref.BooleanRef()
        // A mode change or a switch back to the profile's own mode
        val modeChanged = mode != null || followConfig
        // Read once before any callback runs, so later callbacks cannot change what is passed in.
        val wasRunning = Remote.broadcasts.clashRunning
        var fatalError: Throwable? = null
        try {
            val result = applyNetworkPreferenceChange(
                wasRunning,
                VpnPermissionCheck(tunEnabled, this, activeDesign, modeChanged),
                NetworkPreferencesApply(modeChanged, tunEnabled, this, mode),
                {
                    stopClashService()
                    coroutineScope(WaitForClashStop(this))
                },
                // Sets changedRunning before starting so the catch blocks know the service was
                // started by this call.
                RestartClash(changedRunning, this, activeDesign, mode),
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
                NetworkPreferenceResult.Cancelled -> Unit
                NetworkPreferenceResult.Stopped ->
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
            if (changedRunning.element)
                stopClashService()
            fatalError = error
        } catch (error: Exception) {
            if (changedRunning.element)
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

    /*
     * Refreshes the main screen from the core and the stored profile and account state. fetch reads
     * each value through withProfile or withClash and pushes it to MainDesign, while two busy flags
     * decide whether it may replace the connection status text.
     */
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
        val proxy = withClash { fetchLocalProxy().orEmpty() }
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
        val tunnelState = withClash { queryTunnelState() }
        val providers = withClash { queryProviders() }
        val persistedMode = withClash { fetchPersistedMode() }
        // When running, the live tunnel mode is shown; otherwise the persisted mode is shown, and
        // both are passed on.
        val mode = if (running) tunnelState.mode else persistedMode
        val enableVpn = uiStore.enableVpn
        val tunEnabled = withClash {
            fetchTunActive()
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

    /**
     * Reads the catalog as an object with selected, nodes, running, error and profile keys. Each
     * node needs a name, and a missing delay reads as -1.
     */
    suspend fun fetchNode(design: MainDesign) {
        try {
            val catalog = withClash { fetchNodeCatalog() }
            val root = JSONObject(catalog)
            val selected = root.optString("selected")
            val rawNodes = root.optJSONArray("nodes")
            // When nodes is absent the range is empty, so the !! inside the lambda is never
            // reached on null.
            val nodes = (0 until (rawNodes?.length() ?: 0)).map { index ->
                val node = rawNodes!!.getJSONObject(index)
                MainDesign.Node(
                    delay = node.optInt("delay", -1),
                    name = node.getString("name"),
                    type = node.optString("type"),
                )
            }
            val running = root.optBoolean("running")
            val error = root.optString("error")
            val profile = root.optString("profile")
            design.updateNodes(profile, nodes, selected, running, error)

            // Delay of the selected node, -1 when it is not in the list
            val count = rawNodes?.length() ?: 0
            // A second pass over the same array finds the selected node's delay. If several nodes
            // share that name, the last one wins.
            var delay = -1
            for (index in 0 until count) {
                val node = rawNodes!!.getJSONObject(index)
                if (node.optString("name") == selected)
                    delay = node.optInt("delay", -1)
            }
            val connected = root.optBoolean("running")
            // Branch order matters: a blank selection is checked first, then -2, then timeout
            // values. For example, delay 120 while running gives the connected text with 120 ms,
            // and -1 falls through to the last two cases.
            val description = when {
                selected.isBlank() -> root.optString("error").ifBlank { "导入订阅或登录账号后，可查看和选择节点" }
                delay == -2 -> "该节点暂不支持独立测速"
                // Zero and any value from 65535 up are shown as a timeout rather than as a
                // measured delay.
                delay >= 65535 || delay == 0 ->
                    "${if (connected) "已连接" else "已记住选择"} · 延迟测试超时 / 不可达"
                delay > 0 -> "${if (connected) "已连接" else "已记住选择"} · 延迟 $delay ms"
                !connected -> "已记住选择 · 可直接测试延迟"
                else -> "已连接 · 尚未测试节点延迟"
            }
            design.setSelectedNode(selected.ifBlank { "请选择节点" }, description)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            design.updateNodes("", emptyList(), "", false, "节点信息暂不可用，请刷新后重试")
            design.setSelectedNode("节点信息暂不可用", "点击重试查看节点")
        }
    }

    /**
     * An unmanaged active profile is summarized from its own counters. Otherwise the stored
     * session is used, or a login hint when there is none.
     */
    suspend fun fetchSummary(design: MainDesign) {
        val active = withProfile { fetchSummaryActive() }
        val session = AirportAccount.load(this)
        // A profile that is not managed by the account is summarized from its own usage data
        if (active != null && !ExportName.managed(this, active.uuid.toString(), active.source)) {
            val usage = JSONObject()
            // Usage keys are added only when some counter is positive, so an all-zero profile
            // passes an empty object to AccountSession.
            if (active.total > 0L || active.upload > 0L || active.download > 0L)
                usage.put("u", active.upload).put("d", active.download).put("transfer_enable", active.total)
            if (active.expire > 0L)
                // expired_at gets expire divided by 1000, so 1700000000000 becomes 1700000000.
                usage.put("expired_at", active.expire / 1000)
            design.setAccountSummary("当前独立订阅\n" + AccountSession(usage).dashboardSummary())
            return
        }
        design.setAccountSummary(session?.dashboardSummary() ?: "登录后查看套餐到期时间和流量")
    }

    /*
     * Runs the main screen's startup work and the account dialogs. On creation it asks for the
     * notification permission on Android 13 and later. Unless the UI store hides the app icon, it also
     * publishes three dynamic shortcuts that send toggle, start and stop actions to
     * ExternalControlActivity. showAccount branches on whether AirportAccount.load finds saved
     * credentials: if so, it shows a summary dialog with refresh and logout actions; if not, it shows
     * a login form. Network work runs in coroutines launched on the activity, which acts as their
     * CoroutineScope.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
        // skip the request entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The result is not needed; the request only lets the service post its notification
            val postNotificationLauncher = registerForActivityResult(
                ActivityResultContracts.RequestPermission(),
            ) { }
            // The launcher is registered during onCreate, before the activity starts, as the
            // Activity Result API requires. It is only launched when the permission is missing, so
            // an already granted permission causes no prompt.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                postNotificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        // When hideAppIcon is set, this code publishes nothing and removes no shortcuts that
        // already exist.
        if (!uiStore.hideAppIcon) {
            // setDynamicShortcuts replaces the whole dynamic list each time onCreate runs, so the
            // three fixed IDs are rewritten rather than added again. Ranks 0, 1 and 2 order them
            // toggle, start, stop. Each shortcut names ExternalControlActivity explicitly, so its
            // action string reaches only that activity.
            ShortcutManagerCompat.setDynamicShortcuts(
                this,
                listOf(
                    ShortcutInfoCompat.Builder(this, "toggle_clash")
                        .setShortLabel(getString(R.string.shortcut_toggle_short))
                        .setLongLabel(getString(R.string.shortcut_toggle_long))
                        .setIcon(IconCompat.createWithResource(this, R.drawable.ic_toggle_all))
                        .setIntents(
                            arrayOf(
                                Intent(Intents.ACTION_TOGGLE_CLASH)
                                    .setClassName(this, ExternalControlActivity::class.java.name)
                                    .addFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                                                Intent.FLAG_ACTIVITY_NO_ANIMATION
                                    )
                            )
                        )
                        .setRank(0)
                        .build(),
                    ShortcutInfoCompat.Builder(this, "start_clash")
                        .setShortLabel(getString(R.string.shortcut_start_short))
                        .setLongLabel(getString(R.string.shortcut_start_long))
                        .setIcon(IconCompat.createWithResource(this, R.drawable.ic_toggle_on))
                        .setIntents(
                            arrayOf(
                                Intent(Intents.ACTION_START_CLASH)
                                    .setClassName(this, ExternalControlActivity::class.java.name)
                                    .addFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                                                Intent.FLAG_ACTIVITY_NO_ANIMATION
                                    )
                            )
                        )
                        .setRank(1)
                        .build(),
                    ShortcutInfoCompat.Builder(this, "stop_clash")
                        .setShortLabel(getString(R.string.shortcut_stop_short))
                        .setLongLabel(getString(R.string.shortcut_stop_long))
                        .setIcon(IconCompat.createWithResource(this, R.drawable.ic_toggle_off))
                        .setIntents(
                            arrayOf(
                                Intent(Intents.ACTION_STOP_CLASH)
                                    .setClassName(this, ExternalControlActivity::class.java.name)
                                    .addFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                                                Intent.FLAG_ACTIVITY_NO_ANIMATION
                                    )
                            )
                        )
                        .setRank(2)
                        .build(),
                )
            )
        }
    }

    /**
     * The page travels as its name string under the "brand_page" key, so StoreActivity must read
     * the same key to recover it.
     */
    fun openStore(page: BrandPage) {
        startActivity(
            Intent(this, StoreActivity::class.java)
                .putExtra("brand_page", page.name)
        )
    }

    // -------------------- 机场账号 UI --------------------

    fun showAccount() {
        val creds = AirportAccount.load(this)
        // A non-null result means an account is stored, so the summary dialog replaces the login
        // form.
        if (creds != null) {
            AlertDialog.Builder(this)
                .setTitle("账号与套餐")
                .setMessage(creds.summary())
                .setPositiveButton("刷新订阅", MainActivityOnClickListener1(this, 0))
                .setNeutralButton("退出账号", MainActivityOnClickListener2(this, 0, creds))
                .setNegativeButton("关闭", null)
                .show()
            // Returning here keeps the login form from opening as well.
            return
        }

        // Converts 24 dp to pixels for the side padding. For example, a density of 2.75 gives 66
        // px.
        val padding = (24 * resources.displayMetrics.density).toInt()
        val emailInput = EditText(this).apply {
            hint = "邮箱 / 账号"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            setSingleLine()
            // Turning off state saving keeps the typed text out of the saved instance state, so
            // the fields come back empty after the activity is recreated.
            isSaveEnabled = false
        }
        val passwordInput = EditText(this).apply {
            hint = "密码"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            setSingleLine()
            isSaveEnabled = false
        }
        val form = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, 0, padding, 0)
            addView(emailInput)
            addView(passwordInput)
        }

        AlertDialog.Builder(this)
            .setTitle("登录" + getString(R.string.airport_name))
            .setMessage("登录后自动获取全部节点。密码不会保存在本机。")
            .setView(form)
            .setNegativeButton("取消", MainActivityOnClickListener1(passwordInput, 1))
            .setPositiveButton("登录", MainActivityOnClickListener4(emailInput, passwordInput, this))
            .show()
    }

    /*
     * Connecting goes
     * through startClash, which checks the active profile, confirms any account that manages it, and
     * starts the service, asking for VPN permission when needed. It then waits for the start event and
     * checks the VPN state, proxy endpoint, probe result and profile id before reporting success. Any
     * failure stops the service. The toggle handler does not read the returned Boolean; it fetches
     * the screen again, which shows the status.
     */

    /**
     * Returns true only after every check below passes; false means a toast explained why, and
     * most failures also stop the service.
     */
    suspend fun MainDesign.startClash(): Boolean {
        try {
            val current = withProfile {
                queryActive()
            }

            if (current == null || !current.imported) {
                showToast(
                    context.getString(R.string.no_profile_selected),
                    ToastDuration.Long
                ) {
                    setAction(R.string.profiles) {
                        startActivity(ProfilesActivity::class.intent)
                    }
                }

                return false
            }

            // Managed profiles need a stored account session whose profile matches the active uuid
            // before connecting.
            if (
                ExportName.managed(this@MainActivity, current.uuid.toString(), current.source)
            ) {
                val session = AirportAccount.load(this@MainActivity)
                if (session == null) {
                    showAccount()
                    return false
                }
                if (session.profile != current.uuid.toString()) {
                    throw IllegalStateException("该配置由账号托管，请在账号中刷新订阅后使用原配置")
                }
                // Epoch and email are taken before refresh and compared after reload, so a logout
                // or account switch during the network call aborts the connect.
                val recordedEpoch = session.json.optLong("epoch")
                val recordedAccount = session.email
                setConnectionStatus("正在核对账号状态…")
                try {
                    AirportAccount.refresh(this@MainActivity, session)
                } catch (error: AccountNetworkException) {
                    if (!AirportAccount.cachedAccess(this@MainActivity)) {
                        throw error
                    }
                    showToast("账号接口暂不可达，使用本机已验证的完整缓存节点", ToastDuration.Long)
                }
                val loaded = AirportAccount.load(this@MainActivity)
                if (
                    loaded == null ||
                    loaded.json.optLong("epoch") != recordedEpoch ||
                    loaded.email != recordedAccount
                ) {
                    throw IllegalStateException("账号已切换或退出，请重新点击连接")
                }
            }

            // A blank reason means the profile may be used; any non-blank text, for example about
            // expiry or quota, is shown and the connect stops.
            ExportName.blockReason(
                this@MainActivity,
                current.uuid.toString(),
                current.source,
                current.expire,
                current.upload,
                current.download,
                current.total
            ).takeIf { it.isNotBlank() }?.let {
                showToast(it, ToastDuration.Long)

                return false
            }

            // Re-reads the active profile after the awaits above; a different uuid means the
            // selection changed meanwhile.
            val activeNow = withProfile {
                queryActive()
            }
            if (activeNow?.uuid != current.uuid) {
                throw IllegalStateException("当前配置已切换，请重新点击连接")
            }

            setConnectionStatus("正在连接节点…")

            // The port check runs on the IO dispatcher so it does not block the main thread.
            withContext(Dispatchers.IO) {
                checkLocalProxyPortAvailable()
            }

            val vpnRequest = startClashService()

            // Null means permission is already granted; otherwise the system dialog is shown, and
            // after approval the service is started again, where a second non-null result counts
            // as failure.
            when {
                vpnRequest == null -> { /* already prepared */ }

                startActivityForResult(
                    ActivityResultContracts.StartActivityForResult(),
                    vpnRequest
                ).resultCode != RESULT_OK -> {
                    showToast("VPN 授权已取消，未连接", ToastDuration.Short)

                    return false
                }

                startClashService() != null -> {
                    showToast(R.string.unable_to_start_vpn, ToastDuration.Long)

                    return false
                }
            }

            // Waits up to 15000 ms for ClashStart; events received by this loop are consumed from
            // the shared channel and not seen by main's select.
            withTimeout(15000) {
                for (event in events) {
                    if (event == Event.ClashStart) return@withTimeout
                }
            }
            // The reported VPN state must equal uiStore.enableVpn, whether that is true or false.
            val vpnActive = withClash {
                tunActive()
            }
            if (vpnActive != uiStore.enableVpn) {
                throw IllegalStateException("虚拟网卡状态未能确认，请重试")
            }
            val proxyAddress = withClash {
                localProxyAddress()
            }
            // The proxy endpoint must be exactly the fixed loopback address and port; any other
            // value aborts.
            if (proxyAddress != "127.0.0.1:54321") {
                throw IllegalStateException("本机代理端口 54321 状态未能确认，请重试")
            }
            setConnectionStatus("正在验证网络连接…")
            val probe = withClash {
                verifyLocalProxy()
            }
            // optBoolean yields false when "ready" is missing, so a probe without that key counts
            // as a failure.
            val ready = JSONObject(probe).optBoolean("ready")
            if (!ready) {
                throw IllegalStateException("节点 HTTPS 连接验证失败，本次连接已停止，请重试或选择其他节点")
            }
            // If the service stopped during the checks, final is null and cannot match
            // current.uuid, so the connect fails.
            val final = if (clashRunning) {
                withProfile {
                    queryActive()?.uuid
                }
            } else {
                null
            }
            if (final != current.uuid) {
                throw IllegalStateException("连接状态已改变，请重试")
            }

            return true
        } catch (e: TimeoutCancellationException) {
            stopClashService()

            showToast("连接超时，请重试", ToastDuration.Long)

            return false
        } catch (e: CancellationException) {
            stopClashService()

            throw e
        } catch (e: Exception) {
            // Every other failure, including the IllegalStateException checks above, stops the
            // service and shows the message, with messages that contain a URL replaced.
            stopClashService()

            val nextMessage = e.message?.takeUnless {
                it.contains("://")
            } ?: getString(R.string.unable_to_start_vpn)

            showToast(nextMessage, ToastDuration.Long)

            return false
        }
    }
}
