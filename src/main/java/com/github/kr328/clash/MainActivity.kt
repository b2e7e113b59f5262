/*
 * Drives the main screen. It builds a MainDesign and wires each of its callbacks to profile
 * imports, core queries or a helper method, then loops selecting between activity events and
 * design requests until the coroutine stops. Profile and core calls go through withProfile and
 * withClash. The fields accountBusy, connectionBusy, connectionRevision and telegramBusy are
 * shared between the status toggle and the Telegram proxy hand-off, so the hand-off refuses to run
 * while a toggle is in progress. Cleanup for the traffic jobs and the profile cache is handed to
 * defer right after each is started.
 */
package com.github.kr328.clash

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile
import java.util.concurrent.CancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.selects.select
import org.json.JSONArray
import org.json.JSONObject

class MainActivity : BaseActivity<MainDesign>() {
    /**
     * Handlers are registered once here, and their bodies run later when the design invokes them;
     * the select loop at the end keeps this method alive.
     */
    override suspend fun main() {
        val design = MainDesign(this)

        setContentDesign(design)

        // The first fetch fills the design before any event arrives; later refreshes come from the
        // event loop.
        design.fetch()

        defer {
            design.cancelAllTrafficJob()
        }

        observeProfileCache(this)

        defer {
            profileCache.onCollapse()
        }

        design.onUseRemoteProfileClicked {
            withCurrentProfile {
                openRemoteMode()
            }
        }

        design.onAddProfileClicked {
            startActivity(ImportMenuActivity::class.intent)
        }

        design.onImportUrlClicked {
            val url = design.requestImportUrl() ?: return@onImportUrlClicked

            // Only parse is inside runCatching; an exception thrown by create inside onSuccess is
            // not caught here.
            runCatching { ImportUrlActivity.parse(url) }.onSuccess { request ->
                withProfile { create(request.type, request.name, request.source) }

                design.showToast("导入成功：${request.name}", ToastDuration.Long)
            }.onFailure { e ->
                design.showToast("添加失败：${e.message}", ToastDuration.Long)
            }
        }

        design.onImportGithubClicked {
            val request = design.requestGithubImport() ?: return@onImportGithubClicked

            // As with URL imports, only fetch is guarded; failures from create inside onSuccess
            // propagate.
            runCatching { ImportGithubActivity.fetch(this@MainActivity, request) }.onSuccess { result ->
                withProfile { create(result.type, result.name, result.source) }

                design.showToast("导入成功：${result.name}", ToastDuration.Long)
            }.onFailure { e ->
                design.showToast("导入失败：${e.message ?: "未知错误"}", ToastDuration.Long)
            }
        }

        design.onImportFileClicked {
            val (clash, docUri) = withClash {
                queryTunnelState() to queryOverride(Clash.OverrideSlot.Persist).storeAlias
            }

            // The file importer is blocked in only one case: the tunnel is Direct and the Persist
            // override has a storeAlias. For example, Direct with a null alias still opens the
            // importer.
            if (clash != TunnelState.Direct || docUri == null) {
                startActivity(ImportFileActivity::class.intent)
            } else {
                design.showMismatchedDialog()
            }
        }

        design.onEverythingClicked {
            when (val r = design.requestEverythingQuery()) {
                is EverythingSearchResult.Failure -> design.showToast(
                    "搜索失败：HTTP ${r.code}",
                    ToastDuration.Long,
                )
                is EverythingSearchResult.Success -> {
                    if (r.items.isEmpty()) {
                        design.showToast("没有搜索结果", ToastDuration.Long)
                    } else {
                        // A null pick ends the handler; otherwise the index selects from r.items,
                        // which the check above guarantees is non-empty.
                        val pickedIndex =
                            design.requestEverythingPick(r.resultCount, r.items) ?: return@onEverythingClicked
                        val picked = r.items[pickedIndex]

                        runCatching { ImportEverythingActivity.findSource(this@MainActivity, picked) }.onSuccess { source ->
                            withProfile { create(Profile.Type.File, picked.name, source) }

                            design.showToast("导入成功：${picked.name}", ToastDuration.Long)
                        }.onFailure { e ->
                            design.showToast("导入失败：${e.message ?: "未知错误"}", ToastDuration.Long)
                        }
                    }
                }
            }
        }

        design.onBrowserClicked {
            startActivity(BrowserActivity::class.intent)
        }

        design.onOpenSupportClicked {
            // A Direct tunnel selects entry 0 of the support list, and any other state selects
            // entry 1.
            openSupport(if (withClash { queryTunnelState() } == TunnelState.Direct) 0 else 1)
        }

        design.onCopyLocalProxyClicked {
            // The Session override's allowLan decides which text copyLocalProxy puts on the
            // clipboard.
            copyLocalProxy(withClash { queryOverride(Clash.OverrideSlot.Session).allowLan })
        }

        design.onOpenTelegramProxyClicked {
            openTelegramProxy()
        }

        design.onModeSelected { mode ->
            withClash { setMode(mode) }
        }

        design.onTunButtonClicked {
            syncTunLegacy(design)
        }

        design.onUrlChanged { url ->
            if (url != null)
                withProfile { patch(uuid, name, url, interval) }
        }

        design.onStateLedClicked {
            // With no Meta group result there is nothing to patch, so the handler returns.
            patchClashMetaNodeGroup(queryClashMetaAll()?.name ?: return@onStateLedClicked, design)
        }

        while (isActive) {
            // Both channels are polled together and whichever yields first is handled; the loop
            // ends once the coroutine is no longer active.
            select<Unit> {
                events.onReceive {
                    when (it) {
                        Event.ActivityStart,
                        Event.ServiceRecreated, Event.ClashStop, Event.ClashStart, Event.ProfileLoaded -> design.fetch()
                        Event.ProfileChanged -> {
                            design.fetch()

                            // Releases the active profile by uuid, and with no active profile the
                            // lambda returns early. The toast below is skipped when withProfile
                            // yields null.
                            withProfile { release(queryActive()?.uuid ?: return@withProfile) }
                                ?: return@onReceive

                            design.showToast("有新配置可用，下次连接或重启模式时生效", ToastDuration.Long)
                        }
                        else -> Unit
                    }
                }

                design.requests.onReceive {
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

                            // Set before unlockBackingArea and cleared in finally, so
                            // openTelegramProxy rejects requests for the whole toggle, even one
                            // that throws.
                            connectionBusy = true

                            try {
                                unlockBackingArea(
                                    "更改后下一次连接使用新后端",
                                    onStartError = {
                                        design.setRunning(this)

                                        design.showToast(
                                            tunStartErrorMessage(it.message.orEmpty()),
                                            ToastDuration.Long
                                        )
                                    }
                                )
                            } finally {
                                connectionBusy = false
                            }
                        }
                    }
                }
            }
        }
    }

    private var accountBusy = false

    private var connectionBusy = false

    /**
     * Read before and after the checks in openTelegramProxy; a changed value aborts the hand-off.
     */
    private var connectionRevision = 0L

    /**
     * Guards openTelegramProxy against overlapping runs.
     */
    private var telegramBusy = false

    private suspend fun copyLocalProxy(lan: Boolean) {
        try {
            val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // When lan is true only the port is copied, otherwise the loopback address with the
            // port.
            clipboardManager.setPrimaryClip(
                ClipData.newPlainText(
                    "本机代理",
                    if (lan) "54321" else "127.0.0.1:54321",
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
            val config = JSONObject(withClash { supportConfigJson() })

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

    private suspend fun openTelegramProxy() {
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

            val socks = withClash { socksAddress() }
            // Any other address makes check throw, which ends in the generic failure toast.
            check(socks == "127.0.0.1:54321")

            // The status JSON must have ready set to true; a missing key counts as false through
            // optBoolean.
            check(JSONObject(withClash { socksStatus() }).optBoolean("ready"))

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

}
