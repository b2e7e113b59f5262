/*
 * Shows the airport node list from the Clash service and lets the user select a node or run a
 * latency test, refreshing the screen through reload after almost every event. main runs a select
 * loop over activity events and design requests. reload queries the service for JSON, sets the
 * shared fields group and running, and pushes the parsed nodes to the design. The test runs in a
 * launched coroutine so the loop keeps taking requests meanwhile, and the testing flag blocks a
 * second concurrent test.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.NodesDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.util.withClash
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withTimeout
import org.json.JSONArray
import org.json.JSONObject

class NodesActivity : BaseActivity<NodesDesign>() {
    /**
     * running and group are written only by reload and read by the Test request, so a test decides
     * from the latest query.
     */
    private var running = false
    /**
     * Set before the test coroutine starts and cleared in its finally, so further Test requests
     * are ignored until the current one ends.
     */
    private var testing = false
    private var group = ""

    /**
     * select waits on whichever channel yields first, so events and requests are handled one at a
     * time, apart from the launched test.
     */
    override suspend fun main() {
        val design = NodesDesign(this)

        setContentDesign(design)
        reload(design)

        while (isActive) {
            select<Unit> {
                events.onReceive {
                    // reload on every event except ActivityStop
                    when (it) {
                        BaseActivity.Event.ActivityStop -> Unit
                        else -> reload(design)
                    }
                }
                design.requests.onReceive {
                    when (it) {
                        is NodesDesign.Request.Select -> try {
                            // On true the list is refreshed, a toast is shown and the activity
                            // finishes; on false only a toast is shown.
                            val ok = withClash { selectAirportNode(it.name) }
                            if (ok) {
                                reload(design)
                                design.showToast("已选择 ${it.name}", ToastDuration.Short)
                                finish()
                            } else {
                                design.showToast(
                                    "节点未能切换，请刷新列表后重试",
                                    ToastDuration.Long,
                                )
                            }
                        } catch (e: CancellationException) {
                            // Cancellation is rethrown so the activity scope can stop; only other
                            // exceptions become a toast.
                            throw e
                        } catch (_: Exception) {
                            design.showToast(
                                "节点未能切换，请重试",
                                ToastDuration.Long,
                            )
                        } finally {
                            // Runs on success, failure and cancellation alike, so the design never
                            // stays busy; this reload also runs after finish has been called.
                            design.clearBusy()
                            reload(design)
                        }
                        NodesDesign.Request.Test -> if (!testing) {
                            testing = true
                            launch {
                                var refresh = false
                                try {
                                    // Reloading first refreshes running and group, so the check
                                    // below uses current state.
                                    reload(design)
                                    when {
                                        !running || group.isBlank() -> design.showToast(
                                            "请先在首页连接，再测试节点延迟",
                                            ToastDuration.Long,
                                        )
                                        else -> {
                                            // The health check is limited to 60000 ms.
                                            // TimeoutCancellationException is caught before the
                                            // general CancellationException, so a timeout shows a
                                            // toast instead of cancelling the loop.
                                            withTimeout(60000) {
                                                withClash {
                                                    healthCheck(group)
                                                }
                                            }
                                            // refresh becomes true only when the check completed,
                                            // and finishTesting receives it in the finally.
                                            refresh = true
                                            reload(design)
                                            design.showToast("延迟测试完成", ToastDuration.Short)
                                        }
                                    }
                                } catch (_: TimeoutCancellationException) {
                                    design.showToast(
                                        "延迟测试超时，请稍后重试",
                                        ToastDuration.Long,
                                    )
                                } catch (e: CancellationException) {
                                    throw e
                                } catch (_: Exception) {
                                    design.showToast(
                                        "延迟测试失败，请检查连接后重试",
                                        ToastDuration.Long,
                                    )
                                } finally {
                                    testing = false
                                    design.finishTesting(refresh)
                                    reload(design)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * On any failure other than cancellation, group and running are reset, so a following Test
     * request shows the connect-first toast.
     */
    private suspend fun reload(design: NodesDesign) {
        try {
            val result = withClash {
                queryAirportNodes()
            }
            val json = JSONObject(result)
            val groupName = json.optString("group")
            val connected = json.optBoolean("running")
            // A missing nodes array yields an empty list; an entry without a name makes getString
            // throw, sending the whole reload to the failure branch.
            val nodes = json.optJSONArray("nodes") ?: JSONArray()
            val items = (0 until nodes.length()).map { index ->
                nodes.getJSONObject(index).let {
                    // A node without a delay gets -1.
                    NodesDesign.Node(
                        name = it.getString("name"),
                        type = it.optString("type"),
                        delay = it.optInt("delay", -1),
                    )
                }
            }

            // The fields are assigned only after every node parsed, so a parse failure leaves them
            // to the catch branch.
            group = groupName
            running = connected
            val selected = json.optString("selected")
            val error = json.optString("error")

            design.update(items, selected, connected, error)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            group = ""
            running = false
            design.update(
                emptyList(),
                "",
                false,
                "节点列表读取失败，请返回重试",
            )
        }
    }
}
