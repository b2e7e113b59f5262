/*
 * Drives the main screen: it shows the design, tries once to bring the service up, then loops to
 * dispatch service events, menu requests and a once-per-second traffic refresh. Connecting goes
 * through startClash, which checks the active profile, confirms any account that manages it, and
 * starts the service, asking for VPN permission when needed. It then waits for the start event and
 * checks the VPN state, proxy endpoint, probe result and profile id before reporting success. Any
 * failure stops the service, and the toggle handler uses the returned Boolean to pick the status
 * shown.
 */
package com.github.kr328.clash

import androidx.activity.result.contract.ActivityResultContracts
import com.github.kr328.clash.common.account.AccountNetworkException
import com.github.kr328.clash.common.account.AirportAccount
import com.github.kr328.clash.common.account.ExportName
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.util.startClashService
import com.github.kr328.clash.util.stopClashService
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile
import com.pangzi.clashmeta.R
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.isActive
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONObject

class MainActivity : BaseActivity<MainDesign>() {
    /**
     * Runs for the activity's lifetime; returning early, as on the unprepared VPN path, also ends
     * the event loop below.
     */
    override suspend fun main() {
        val design = MainDesign(this).also {
            setContentDesign(it)
        }

        try {
            design.fetch()

            if (!clashRunning) {
                // A non-null result is the intent that would ask for VPN permission; it is not
                // launched here, so the service is stopped and main returns.
                val vpnRequest = startClashService()

                if (vpnRequest != null) {
                    design.showToast(R.string.unable_to_start_vpn, ToastDuration.Long) {
                        setAction(R.string.i_know_it) {}
                    }

                    stopClashService()

                    return
                }

            }
        } catch (e: Exception) {
            // Messages containing a scheme separator are replaced by the generic string, so an
            // error that carries an address never reaches the toast.
            val name = e.message?.takeUnless {
                it.contains("://")
            } ?: getString(R.string.unable_to_start_vpn)
            design.showToast(
                name,
                 duration = ToastDuration.Long
            ) {
                setAction(R.string.i_know_it) {}
            }
        }

        // Emits every 1000 ms with no initial delay; it is only read while clashRunning is true.
        val ticker = ticker(TimeUnit.SECONDS.toMillis(1), 0)

        while (isActive) {
            // Each pass waits for whichever clause is ready first; clauses registered only when
            // clashRunning is true are absent otherwise.
            select<Unit> {
                events.onReceive {
                    when (it) {
                        // Start, stop and profile changes all re-read the displayed state via
                        // fetch.
                        Event.ClashStop, Event.ClashStart -> design.fetch()
                        Event.ProfileChanged -> design.fetch()
                        else -> {
                            // ignored
                        }
                    }
                }
                if (clashRunning) {
                    design.requests.onReceive {
                        when (it) {
                            MainDesign.Request.ToggleStatus -> {
                                if (clashRunning)
                                    stopClashService()
                                else
                                    design.startClash()
                                        .let {
                                            if (it) design.adapateStartStatus()
                                            else design.adapteStopStatus()
                                        }
                            }
                            MainDesign.Request.OpenProxy -> startActivity(ProxyActivity::class.intent)
                            MainDesign.Request.OpenProfiles -> clashAppMode()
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
                            MainDesign.Request.OpenAbout -> design.showAbout(queryAppVersionName())
                            MainDesign.Request.OpenScan -> design.launchScan()
                        }
                    }
                }
                if (clashRunning) {
                    ticker.onReceive {
                        design.fetchTraffic()
                    }
                }

            }
        }
    }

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
                        startClashAppMode()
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
            val pointer = withProfile {
                queryActive()
            }
            if (pointer?.uuid != current.uuid) {
                throw IllegalStateException("当前配置已切换，请重新点击连接")
            }

            setConnectionStatus("正在连接节点…")

            // clashStart runs on the IO dispatcher so it does not block the main thread.
            withContext(Dispatchers.IO) {
                clashStart()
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
            val started = withClash {
                clashVpn()
            }
            if (started != uiStore.enableVpn) {
                throw IllegalStateException("虚拟网卡状态未能确认，请重试")
            }
            val proxyPort = withClash {
                clashProxy()
            }
            // The proxy endpoint must be exactly the fixed loopback address and port; any other
            // value aborts.
            if (proxyPort != "127.0.0.1:54321") {
                throw IllegalStateException("本机代理端口 54321 状态未能确认，请重试")
            }
            setConnectionStatus("正在验证网络连接…")
            val probe = withClash {
                clashProbe()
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
            // service and shows the message, filtered as in main.
            stopClashService()

            val nextMessage = e.message?.takeUnless {
                it.contains("://")
            } ?: getString(R.string.unable_to_start_vpn)

            showToast(nextMessage, ToastDuration.Long)

            return false
        }
    }
}
