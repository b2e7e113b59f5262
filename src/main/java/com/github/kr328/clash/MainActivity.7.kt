/*
 * Builds the main screen. main installs a MainDesign and then loops over a select that merges
 * activity events, requests from the design and, while Clash runs, a one-second ticker. Events and
 * most requests end in fetch(design). fetchNode and fetchSummary turn the queried data into the
 * node list, the selected-node line and the account summary. fetchNode parses a JSON catalog from
 * the Clash side, and fetchSummary chooses between the active profile's own usage and the
 * logged-in account session.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.account.AccountSession
import com.github.kr328.clash.common.account.AirportAccount
import com.github.kr328.clash.common.account.ExportName
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.ticker
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import org.json.JSONObject

class MainActivity : BaseActivity() {
    /**
     * Reads the catalog as an object with selected, nodes, running, error and profile keys. Each
     * node needs a name, and a missing delay reads as -1.
     */
    suspend fun fetchNode(design: MainDesign) {
        try {
            val catalog = withClash { queryNodeCatalog() }
            val root = JSONObject(catalog)
            val selected = root.optString("selected")
            val rawNodes = root.optJSONArray("nodes")
            root.optString("group")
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
        val active = withProfile { queryActive() }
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

    override suspend fun main() {
        val design = MainDesign(this)
        setContentDesign(design)
        // mainBlock runs in its own coroutine, so the event loop below starts without waiting for
        // it.
        launch {
            mainBlock(design)
        }
        // One fetch fills the screen before any event arrives.
        fetch(design)
        val ticker = ticker(TimeUnit.SECONDS.toMillis(1))
        var ticks = 0
        // Each pass waits for whichever clause is ready first and handles only that one.
        while (isActive)
            select<Unit> {
                // Only start, service, Clash and profile events trigger a refresh; all others are
                // ignored.
                events.onReceive {
                    when (it) {
                        Event.ActivityStart,
                        Event.ServiceRecreated,
                        Event.ClashStop, Event.ClashStart,
                        Event.ProfileChanged, Event.ProfileLoaded,
                        -> fetch(design)
                        else -> Unit
                    }
                }
                // Each screen opened here is followed at once by a fetch, and RefreshNodes only
                // refetches.
                design.requests.onReceive {
                    when (it) {
                        MainDesign.Request.ChangeMode -> enterMode(design)
                        MainDesign.Request.ChangeProxy -> {
                            startActivity(ProxyActivity::class.intent)
                            fetch(design)
                        }
                        MainDesign.Request.OpenProfiles -> {
                            startActivity(ProfilesActivity::class.intent)
                            fetch(design)
                        }
                        MainDesign.Request.OpenAccount -> {
                            startActivity(LoginActivity::class.intent)
                            fetch(design)
                        }
                        MainDesign.Request.TestDelay -> startDelayTest(design)
                        MainDesign.Request.RefreshNodes -> fetch(design)
                        else -> Unit
                    }
                }
                // The ticker clause is registered only when Clash is running at the start of each
                // pass, so traffic is polled once per second only while Clash runs.
                if (Remote.broadcasts.clashRunning) {
                    ticker.onReceive {
                        ticks += 1
                        withClash {
                            design.setTraffic(queryTrafficTotal())
                        }
                    }
                }
            }
    }
}
