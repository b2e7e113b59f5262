/*
 * Lists the nodes of the active imported profile, switches the active node and runs node delay
 * tests, returning JSON strings. readCatalog asks the native bridge for the profile's nodes,
 * groups and fingerprint. query and select then work against the running Clash core when it has
 * this profile loaded, and otherwise against selections stored through SelectionDao. stillAllowed
 * rechecks the profile, its block reason and the account epoch before results are returned or
 * written, so an account or subscription change during a call ends in failure. lock serializes
 * catalog reads, queries and selections; testLock admits one test at a time, and tested caches
 * delays until the profile, epoch or fingerprint changes.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.common.account.AirportAccount
import com.github.kr328.clash.common.account.ExportName
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.bridge.Bridge
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.data.Selection
import com.github.kr328.clash.service.data.SelectionDao
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.importedDir
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

internal class AirportNodeManager(private val context: RemoteService) {
    /**
     * One group-to-member selection; query treats the group of a node's last Choice as the group
     * that lists the node itself.
     */
    private data class Choice(val group: String, val name: String)

    private data class Node(val name: String, val type: String, val path: ArrayList<Choice>)

    private data class Group(val name: String, val type: String, val proxies: ArrayList<String>)

    /**
     * A null profile means no usable profile, and error then holds the reason; epoch stays 0
     * unless the profile is managed.
     */
    private data class Catalog(
        val profile: UUID?,
        val epoch: Long,
        val group: String,
        val nodes: List<Node>,
        val groups: List<Group>,
        val error: String,
        val fingerprint: String,
        val managed: Boolean,
    )

    /**
     * Delays from the last completed test, reused by query only while profile, epoch and
     * fingerprint all match the current catalog.
     */
    private data class Tested(val profile: UUID, val epoch: Long, val fingerprint: String, val delays: LinkedHashMap<String, Int>)

    private val lock = Mutex()
    private val testLock = Mutex()
    private val store = ServiceStore(context)
    private var tested: Tested? = null
    /**
     * Walks from the entry group through each group's current member until a known node is
     * reached. For example, "Proxy" selects "Auto", which selects "HK 1", so selected becomes "HK
     * 1". seen stops cycles such as A→B→A, and a chain that ends on a non-node yields "".
     */
    suspend fun query(): String = lock.withLock {
        val catalog = readCatalog()
        val profile = catalog.profile
        val connected = running(catalog)
        val groups = LinkedHashMap<String, ProxyGroup>()
        // Stored choices keyed by group name; they are read only when the core is not running this
        // profile.
        val manual = if (profile == null) emptyMap() else SelectionDao().querySelections(profile).associate { it.proxy to it.selected }
        val known = catalog.nodes.map { it.name }.toSet()
        val declared = LinkedHashMap<String, Group>()
        catalog.groups.forEach { declared[it.name] = it }
        // In Global mode the live walk starts at GLOBAL instead of the profile's entry group.
        var selected = if (connected && Clash.queryTunnelState().mode == TunnelState.Mode.Global) "GLOBAL" else catalog.group
        val seen = LinkedHashSet<String>()
        // Follow the chain of selected groups until a node is reached
        while (selected.isNotEmpty() && selected !in known && seen.add(selected)) {
            selected = if (connected) {
                (groups[selected] ?: Clash.queryGroup(selected, ProxySort.Default).also { groups[selected] = it }).now
            } else {
                // Offline, only "select" groups are followed: a stored choice is used if it is
                // still a member, otherwise the first member; any other group type ends the walk
                // with "".
                declared[selected]
                    ?.takeIf { it.type == "select" }
                    ?.let { (manual[selected]?.takeIf { choice -> choice in it.proxies } ?: it.proxies.firstOrNull()).orEmpty() }
                    .orEmpty()
            }
        }
        if (selected !in known) {
            selected = ""
        }
        // In Direct mode no node is in effect, so nothing is marked selected and a hint replaces
        // the catalog error.
        val direct = connected && Clash.queryTunnelState().mode == TunnelState.Mode.Direct
        if (direct) {
            selected = ""
        }
        val nodes = JSONArray()
        // Delay order per node: cached test result, then the live core delay, then -1.
        val valid = tested?.takeIf { it.profile == profile && it.epoch == catalog.epoch && it.fingerprint == catalog.fingerprint }
        val delays = valid?.delays ?: emptyMap()
        catalog.nodes.forEach { node ->
            var live: Proxy? = null
            if (connected) {
                node.path.lastOrNull()?.let { choice ->
                    live = (groups[choice.group] ?: Clash.queryGroup(choice.group, ProxySort.Default).also { groups[choice.group] = it })
                        .proxies
                        .firstOrNull { it.name == node.name }
                }
            }
            nodes.put(JSONObject().put("name", node.name).put("type", live?.type ?: node.type).put("delay", delays[node.name] ?: live?.delay ?: -1))
        }
        val result = JSONObject()
            .put("profile", profile?.toString().orEmpty())
            .put("group", catalog.group)
            .put("selected", selected)
            .put("nodes", nodes)
            .put("running", connected)
        val message = if (direct) "当前为直连模式，切换规则或全局模式后使用所选节点" else catalog.error
        if (message.isNotBlank()) {
            result.put("error", message)
        }
        // Final recheck: if the account or profile changed during the query, an empty result with
        // a refresh hint is returned instead.
        if (profile == null || stillAllowed(catalog)) {
            result.toString()
        } else {
            JSONObject()
                .put("profile", "")
                .put("group", "")
                .put("selected", "")
                .put("nodes", JSONArray())
                .put("running", false)
                .put("error", "当前配置或账号状态已变化，请刷新节点")
                .toString()
        }
    }

    /**
     * Sends a profileNodes request with the profile's config.yaml path and parses the reply.
     * Missing groups or nodes arrays become empty, but a node without selections, name or type
     * makes org.json throw JSONException.
     */
    private suspend fun readCatalog(): Catalog {
        val request = ProfileAccess.active(context, true) ?: return Catalog(null, 0, "", emptyList(), emptyList(), "请先导入订阅或登录账号，获取节点", "", false)
        val profile = request.uuid
        val error = ExportName.blockReason(context, profile.toString(), request.source, request.expire, request.upload, request.download, request.total)
        if (error.isNotBlank()) {
            return Catalog(null, 0, "", emptyList(), emptyList(), error, "", false)
        }
        val managed = ExportName.managed(context, profile.toString(), request.source)
        // Only managed profiles carry the account epoch; stillAllowed later compares it with the
        // saved account.
        val epoch = if (managed) AirportAccount.load(context)?.json?.optLong("epoch") ?: 0L else 0L
        val payload = JSONObject()
            .put("action", "profileNodes")
            .put("path", context.importedDir.resolve(profile.toString()).resolve("config.yaml").absolutePath)
        val body = JSONObject(Bridge.nativeAirportRequest(payload.toString()))
        val rawGroups = body.optJSONArray("groups") ?: JSONArray()
        val groups = ArrayList<Group>()
        var position = 0
        while (position < rawGroups.length()) {
            val value = rawGroups.getJSONObject(position)
            val raw = value.optJSONArray("proxies") ?: JSONArray()
            val items = ArrayList<String>()
            var index = 0
            while (index < raw.length()) {
                items.add(raw.getString(index))
                index++
            }
            groups.add(Group(value.getString("name"), value.getString("type"), items))
            position++
        }
        val rawNodes = body.optJSONArray("nodes") ?: JSONArray()
        val nodes = ArrayList<Node>()
        position = 0
        while (position < rawNodes.length()) {
            val value = rawNodes.getJSONObject(position)
            val rawPath = value.getJSONArray("selections")
            val path = ArrayList<Choice>()
            var index = 0
            while (index < rawPath.length()) {
                val choice = rawPath.getJSONObject(index)
                path.add(Choice(choice.getString("group"), choice.getString("name")))
                index++
            }
            nodes.add(Node(value.getString("name"), value.getString("type"), path))
            position++
        }
        return Catalog(profile, epoch, body.optString("group"), nodes, groups, body.optString("error"), body.optString("fingerprint"), managed)
    }

    /**
     * True only while the service runs and both the loaded and the stored active profile equal the
     * catalog's profile.
     */
    private fun running(catalog: Catalog): Boolean {
        val profile = catalog.profile
        return profile != null && StatusProvider.serviceRunning && StatusProvider.loadedProfile == profile && store.activeProfile == profile
    }

    /**
     * Sets every group on the node's path, in reverse path order, plus a GLOBAL choice when one
     * fits. If the core is running another profile it fails; if the core is not running, the
     * choices are only stored.
     */
    suspend fun select(name: String): Boolean = lock.withLock {
        val catalog = readCatalog()
        val profile = catalog.profile ?: return@withLock false
        val node = catalog.nodes.firstOrNull { it.name == name } ?: return@withLock false
        if (node.path.isEmpty() || !stillAllowed(catalog)) {
            return@withLock false
        }
        val path = if (node.path.size > 1) node.path.reversed() else node.path
        val choices = ArrayList(path)
        val connected = running(catalog)
        if (StatusProvider.serviceRunning && !connected) {
            return@withLock false
        }
        if (!connected) {
            // Adds a GLOBAL choice so Global mode would reach the node: the entry group if GLOBAL
            // lists it or GLOBAL is not declared, else the node itself. For example, GLOBAL
            // [DIRECT, Proxy] with entry group Proxy gives Choice(GLOBAL, Proxy).
            if (catalog.group != "GLOBAL") {
                val global = catalog.groups.firstOrNull { it.name == "GLOBAL" }
                val target = when {
                    global == null || catalog.group in global.proxies -> catalog.group
                    name in global.proxies -> name
                    else -> null
                }
                target?.let { choices.add(Choice("GLOBAL", it)) }
            }
            if (!stillAllowed(catalog)) {
                return@withLock false
            }
            SelectionDao().setSelections(choices.map { Selection(profile, it.group, it.name) })
            return@withLock true
        }
        if (Clash.queryTunnelState().mode == TunnelState.Mode.Direct) {
            return@withLock false
        }
        // Same GLOBAL choice, decided against the live GLOBAL group; with no fitting member in
        // Global mode the switch would not take effect, so it fails.
        val globalSnapshot = Clash.queryGroup("GLOBAL", ProxySort.Default)
        val globalTarget = when {
            globalSnapshot.proxies.any { it.name == catalog.group } -> catalog.group
            globalSnapshot.proxies.any { it.name == name } -> name
            else -> null
        }
        if (globalTarget != null && catalog.group != "GLOBAL") {
            choices.add(Choice("GLOBAL", globalTarget))
        } else if (Clash.queryTunnelState().mode == TunnelState.Mode.Global && catalog.group != "GLOBAL") {
            return@withLock false
        }
        // Remember the current selections so they can be restored on failure
        val previous = ArrayList<Choice>()
        // Every group must be a live Selector that lists the choice; its current member is
        // recorded for rollback.
        choices.forEach { choice ->
            val snapshot = Clash.queryGroup(choice.group, ProxySort.Default)
            if (snapshot.type != "Selector" || snapshot.proxies.none { it.name == choice.name }) {
                return@withLock false
            }
            previous.add(Choice(choice.group, snapshot.now))
        }
        // all stops at the first failed patch; each patch is confirmed by reading back the group's
        // current member.
        val patched = choices.all { choice ->
            Bridge.nativePatchSelector(choice.group, choice.name) && Clash.queryGroup(choice.group, ProxySort.Default).now == choice.name
        }
        if (!patched) {
            // Restores the earlier members in reverse order of patching.
            previous.asReversed().forEach { choice -> Bridge.nativePatchSelector(choice.group, choice.name) }
            return@withLock false
        }
        // If the profile was unloaded or the account changed while patching, the live change is
        // rolled back before failing.
        if (!running(catalog) || !stillAllowed(catalog)) {
            previous.asReversed().forEach { choice -> Bridge.nativePatchSelector(choice.group, choice.name) }
            return@withLock false
        }
        if (!stillAllowed(catalog)) {
            return@withLock false
        }
        SelectionDao().setSelections(choices.map { Selection(profile, it.group, it.name) })
        true
    }

    /**
     * False when there is no active profile, it differs from the catalog's, it is blocked, or its
     * managed flag changed. A managed profile also needs a saved account whose epoch and profile
     * match.
     */
    private suspend fun stillAllowed(catalog: Catalog): Boolean {
        val request = ProfileAccess.active(context, false) ?: return false
        if (request.uuid != catalog.profile || ExportName.blockReason(context, request.uuid.toString(), request.source, request.expire, request.upload, request.download, request.total).isNotBlank()) {
            return false
        }
        val managed = ExportName.managed(context, request.uuid.toString(), request.source)
        if (managed != catalog.managed) {
            return false
        }
        if (!managed) {
            return true
        }
        val session = AirportAccount.load(context) ?: return false
        return session.json.optLong("epoch") == catalog.epoch && session.profile == request.uuid.toString()
    }

    /**
     * tryLock makes a second caller fail at once instead of waiting. Polling runs outside lock so
     * query and select stay usable, and the finally block always sends a cancel and releases
     * testLock.
     */
    suspend fun test(): String {
        if (!testLock.tryLock()) {
            return failure("节点延迟测试正在进行")
        }
        val id = UUID.randomUUID().toString()
        return try {
            val catalog = lock.withLock { readCatalog() }
            val profile = catalog.profile
            val problem = catalog.error
            if (profile == null) {
                failure(problem.ifBlank { "请先导入并选择有效配置" })
            } else if (problem.isNotBlank()) {
                failure(problem)
            } else if (catalog.nodes.isEmpty() || catalog.fingerprint.isBlank() || !stillAllowed(catalog)) {
                failure("当前配置或账号状态已变化，请刷新节点")
            } else {
                val start = tester(id, "startProfileNodeTest", catalog)
                if (!start.optBoolean("done")) {
                    // Polls every 200 ms and rechecks access each round; on expiry withTimeout
                    // throws TimeoutCancellationException, which leaves test after the finally
                    // block.
                    withTimeout(50_000) {
                        var body = start
                        // Poll the native tester until it reports completion
                        while (true) {
                            if (!stillAllowed(catalog)) {
                                return@withTimeout failure("当前配置或账号状态已变化，测试已停止")
                            }
                            body = tester(id, "pollProfileNodeTest", null)
                            if (body.optBoolean("done")) {
                                break
                            }
                            delay(200)
                        }
                        // Re-reads the catalog under lock; delays are kept only if profile, epoch
                        // and fingerprint are unchanged since the test started.
                        lock.withLock {
                            val latest = readCatalog()
                            if (!stillAllowed(catalog) || latest.profile != profile || latest.epoch != catalog.epoch || latest.fingerprint != catalog.fingerprint) {
                                failure("账号或订阅已更新，请重新测试")
                            } else {
                                val raw = body.optJSONArray("nodes") ?: JSONArray()
                                val names = catalog.nodes.map { it.name }.toSet()
                                val delays = LinkedHashMap<String, Int>()
                                var position = 0
                                while (position < raw.length()) {
                                    val value = raw.getJSONObject(position)
                                    val name = value.optString("name")
                                    val delay = value.optInt("delay", -1)
                                    // Keeps delays of -2 or 1 to 65535 for names in the catalog;
                                    // for example a delay of 0 or an unknown name is dropped.
                                    if (name in names && (delay == -2 || delay in 1..65535)) {
                                        delays[name] = delay
                                    }
                                    position++
                                }
                                tested = Tested(profile, catalog.epoch, catalog.fingerprint, delays)
                                // Per-node delays leave the reply; callers read them through query
                                // from tested.
                                body.remove("nodes")
                                body.toString()
                            }
                        }
                    }
                } else {
                    // A tester that is done on start returns its body as is, and tested is not
                    // updated.
                    start.toString()
                }
            }
        } finally {
            // runCatching keeps a failing cancel from replacing the result or skipping the unlock.
            runCatching { tester(id, "cancelProfileNodeTest", null) }
            testLock.unlock()
        }
    }

    /**
     * Only the start call passes a catalog, adding its fingerprint and config.yaml path; polls and
     * cancels send just the action and run id.
     */
    private fun tester(id: String, action: String, catalog: Catalog?): JSONObject {
        val payload = JSONObject().put("action", action).put("id", id)
        if (catalog != null) {
            payload.put("fingerprint", catalog.fingerprint)
                .put("path", context.importedDir.resolve(catalog.profile.toString()).resolve("config.yaml").absolutePath)
        }
        return JSONObject(Bridge.nativeAirportRequest(payload.toString()))
    }

    /**
     * Error reply with zero tested and failed counts.
     */
    private fun failure(message: String): String = JSONObject().put("tested", 0).put("failed", 0).put("error", message).toString()
}
