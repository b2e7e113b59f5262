/*
 * Stand-in for the native proxy engine behind `core.bridge.Bridge` (a JNI library that cannot be had
 * here). It is plain Kotlin that computes every answer from its input: profiles are parsed with
 * SnakeYAML into a small model (proxies, groups with a live `now`, mode), node tests and health
 * checks measure a TCP connect to each node's server:port, and when started it listens on the
 * profile's mixed port on loopback and answers the SOCKS5 greeting, counting the bytes it moves.
 * It speaks no proxy protocol: requests after the greeting are refused, nothing is relayed.
 * Settings (system properties): clash.mixed.port (port when the profile names none, default 54321),
 * clash.test.timeout (connect timeout in ms, default 5000), clash.support.urls (comma-separated).
 */
package com.github.kr328.clash.core.bridge

import com.exceptionfactory.jagged.x25519.X25519KeyFactory
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml
import java.io.DataInputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.spec.SecretKeySpec
import kotlin.concurrent.thread

object Bridge {
    private class Group(val name: String, val type: String, val members: List<String>, var now: String)

    private class Model(
        val file: File,
        val root: Map<*, *>,
        val proxies: Map<String, Map<*, *>>,
        val groups: LinkedHashMap<String, Group>,
        val declared: List<Group>,
        val main: String,
    )

    private class NodeTest(val names: List<String>) {
        val delays = ConcurrentHashMap<String, Int>()
        val jobs = ArrayList<Future<*>>()
    }

    private val builtins = listOf("DIRECT", "REJECT")
    private val groupTypes = mapOf("select" to "Selector", "url-test" to "URLTest", "fallback" to "Fallback", "load-balance" to "LoadBalance", "relay" to "Relay")
    private val pool = Executors.newFixedThreadPool(8) { Thread(it).apply { isDaemon = true } }
    private val tests = ConcurrentHashMap<String, NodeTest>()
    private val delays = ConcurrentHashMap<String, Int>()
    private val logListeners = CopyOnWriteArraySet<(String) -> Unit>()
    private val upload = AtomicLong()
    private val download = AtomicLong()

    @Volatile
    private var model: Model? = null

    @Volatile
    private var overrideMode: String? = null

    @Volatile
    private var listener: ServerSocket? = null

    @Volatile
    private var tun = -1

    private fun log(level: String, message: String) {
        val line = buildJsonObject { put("level", level); put("message", message); put("time", System.currentTimeMillis()) }.toString()
        logListeners.forEach { it(line) }
    }

    fun nativeSubscribeLogcat(listener: (String) -> Unit) {
        logListeners.add(listener)
    }

    fun nativeUnsubscribeLogcat(listener: (String) -> Unit) {
        logListeners.remove(listener)
    }

    private fun timeout() = System.getProperty("clash.test.timeout")?.toIntOrNull() ?: 5000

    private fun parse(file: File, text: String = file.readText()): Model {
        val root = Yaml().load<Any?>(text) as? Map<*, *> ?: error("配置不是 YAML 映射")
        require(root["mode"]?.toString()?.lowercase() in setOf(null, "direct", "global", "rule", "script")) { "未知的模式 ${root["mode"]}" }
        val proxies = LinkedHashMap<String, Map<*, *>>()
        (root["proxies"] as? List<*>).orEmpty().forEach {
            val proxy = it as? Map<*, *> ?: error("节点格式错误")
            require(proxy["type"] != null) { "节点 ${proxy["name"]} 缺少 type" }
            proxies[proxy["name"]?.toString() ?: error("节点缺少 name")] = proxy
        }
        val groups = LinkedHashMap<String, Group>()
        (root["proxy-groups"] as? List<*>).orEmpty().forEach {
            val group = it as? Map<*, *> ?: error("代理组格式错误")
            val name = group["name"]?.toString() ?: error("代理组缺少 name")
            val members = (group["proxies"] as? List<*>).orEmpty().map(Any?::toString)
            groups[name] = Group(name, group["type"]?.toString() ?: error("代理组 $name 缺少 type"), members, members.firstOrNull().orEmpty())
        }
        groups.values.forEach { group ->
            group.members.firstOrNull { it !in proxies && it !in groups && it !in builtins }?.let { error("代理组 ${group.name} 引用了不存在的 $it") }
        }
        val declared = groups.values.toList()
        if ("GLOBAL" !in groups) {
            val members = builtins + declared.map { it.name } + proxies.keys
            groups["GLOBAL"] = Group("GLOBAL", "select", members, members.first())
        }
        // The main group is the target of the final MATCH rule if it is a select group, else the
        // first select group.
        val match = (root["rules"] as? List<*>).orEmpty().map { it.toString().split(",").map(String::trim) }
            .lastOrNull { it.firstOrNull() == "MATCH" }?.getOrNull(1)
        val main = match?.takeIf { groups[it]?.type == "select" } ?: declared.firstOrNull { it.type == "select" }?.name ?: "GLOBAL"
        return Model(file, root, proxies, groups, declared, main)
    }

    /** Every proxy reachable from the main group through select groups, with its chain of choices. */
    private fun nodes(model: Model): LinkedHashMap<String, List<Pair<String, String>>> {
        val found = LinkedHashMap<String, List<Pair<String, String>>>()
        fun walk(name: String, chain: List<Pair<String, String>>, seen: Set<String>) {
            val group = model.groups[name]?.takeIf { it.type == "select" && name !in seen } ?: return
            group.members.forEach { member ->
                val next = chain + (name to member)
                if (member in model.proxies) found.putIfAbsent(member, next) else walk(member, next, seen + name)
            }
        }
        walk(model.main, emptyList(), emptySet())
        return found
    }

    private fun proxyType(model: Model, name: String): String = when (name) {
        in model.proxies -> model.proxies.getValue(name)["type"].toString().let { mapOf("ss" to "Shadowsocks", "ssr" to "ShadowsocksR")[it] ?: it.replaceFirstChar(Char::uppercaseChar) }
        in model.groups -> model.groups.getValue(name).type.let { groupTypes[it] ?: it }
        else -> name.lowercase().replaceFirstChar(Char::uppercaseChar)
    }

    /** A select group routes through its choice; the other kinds through their fastest checked member. */
    private fun now(group: Group): String = if (group.type == "select") group.now else {
        group.members.filter { (delays[it] ?: 0) > 0 }.minByOrNull { delays.getValue(it) } ?: group.members.firstOrNull().orEmpty()
    }

    private fun mode(): String = overrideMode ?: model?.root?.get("mode")?.toString()?.lowercase()?.replaceFirstChar(Char::uppercaseChar) ?: "Rule"

    private fun sha256(file: File) = MessageDigest.getInstance("SHA-256").digest(file.readBytes()).joinToString("") { "%02x".format(it) }

    /** Connect time in ms (1..65534), 65535 when the node does not answer, -2 when it has no address. */
    private fun probe(proxy: Map<*, *>?): Int {
        val server = proxy?.get("server")?.toString() ?: return -2
        val port = proxy["port"]?.toString()?.toIntOrNull() ?: return -2
        val start = System.nanoTime()
        return try {
            Socket().use { it.connect(InetSocketAddress(server, port), timeout()) }
            ((System.nanoTime() - start) / 1_000_000).toInt().coerceIn(1, 65534)
        } catch (e: Exception) {
            65535
        }
    }

    /** Sends the SOCKS5 no-auth greeting to the running listener; true when it accepts. */
    private fun greeting(): Boolean {
        val server = listener ?: return false
        return try {
            Socket().use {
                it.connect(InetSocketAddress(server.inetAddress, server.localPort), timeout())
                it.soTimeout = timeout()
                it.getOutputStream().write(byteArrayOf(5, 1, 0))
                val reply = ByteArray(2)
                DataInputStream(it.getInputStream()).readFully(reply)
                reply[0] == 5.toByte() && reply[1] == 0.toByte()
            }
        } catch (e: Exception) {
            false
        }
    }

    private fun serve(socket: Socket) = socket.use {
        it.soTimeout = 10_000
        val input = DataInputStream(it.getInputStream())
        val output = it.getOutputStream()
        val head = ByteArray(2)
        input.readFully(head)
        if (head[0] != 5.toByte()) return
        val methods = ByteArray(head[1].toInt() and 0xFF)
        input.readFully(methods)
        upload.addAndGet(2L + methods.size)
        val accepted = 0.toByte() in methods
        download.addAndGet(2)
        output.write(byteArrayOf(5, if (accepted) 0 else 0xFF.toByte()))
        if (!accepted) return
        // The request that follows is read and answered "command not supported": nothing is relayed.
        val request = ByteArray(262)
        val read = input.read(request)
        if (read > 0) {
            upload.addAndGet(read.toLong())
            download.addAndGet(10)
            output.write(byteArrayOf(5, 7, 0, 1, 0, 0, 0, 0, 0, 0))
        }
    }

    /** Two 32-bit halves (upload high, download low), each a 2-bit unit and a 30-bit count. */
    private fun pack(bytes: Long): Long {
        var value = bytes
        var unit = 0L
        while (value >= 1L shl 30 && unit < 3) {
            value = value ushr 10
            unit++
        }
        return (unit shl 30) or value.coerceAtMost(0x3FFFFFFFL)
    }

    // ---- runtime (called through core.Clash) ----

    /** Returns null when loaded, else the error. */
    @Synchronized
    fun nativeLoad(path: String): String? = try {
        model = parse(File(path))
        delays.clear()
        log("Info", "configuration loaded: $path")
        null
    } catch (e: Exception) {
        (e.message ?: e.toString()).also { log("Error", "configuration failed: $it") }
    }

    @Synchronized
    fun nativeStart() {
        val model = model ?: error("no configuration loaded")
        nativeStop()
        val port = (model.root["mixed-port"] ?: System.getProperty("clash.mixed.port"))?.toString()?.toIntOrNull() ?: 54321
        val server = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
        upload.set(0)
        download.set(0)
        listener = server
        log("Info", "mixed listener on ${server.inetAddress.hostAddress}:${server.localPort}")
        thread(isDaemon = true, name = "engine-listener") {
            while (true) {
                val socket = try { server.accept() } catch (e: Exception) { break }
                thread(isDaemon = true) { runCatching { serve(socket) } }
            }
        }
    }

    @Synchronized
    fun nativeStop() {
        listener?.close()?.also { log("Info", "stopped") }
        listener = null
        tun = -1
    }

    fun nativeStartTun(fd: Int) {
        check(listener != null && fd >= 0) { "engine not running or no device" }
        // Only the descriptor number is recorded: nothing is read from or written to the device,
        // so no packets are routed. The real engine runs a TUN stack over this descriptor.
        tun = fd
        log("Info", "tun device fd $fd attached")
    }

    fun nativeStopTun() {
        // Only the recorded number is reset here; the descriptor itself is neither closed nor
        // touched.
        tun = -1
    }

    fun nativeQueryTunActive(): Boolean = tun >= 0

    fun nativeApplyOverride(json: String) {
        // Of the whole override object, only "mode" is read and every other key is dropped. The
        // real engine applies the other override fields as well, such as ports and DNS. JSON null,
        // or an absent key, clears the override, so mode() falls back to the profile's mode.
        overrideMode = Json.parseToJsonElement(json).jsonObject["mode"]?.jsonPrimitive?.contentOrNull
        log("Info", "mode ${mode()}")
    }

    fun nativeQueryLocalProxyAddress(): String? = listener?.let { "${it.inetAddress.hostAddress}:${it.localPort}" }

    fun nativeQueryTrafficTotal(): Long = (pack(upload.get()) shl 32) or pack(download.get())

    fun nativeQueryProviders(): String {
        val model = model ?: return "[]"
        return buildJsonArray {
            listOf("proxy-providers" to "Proxy", "rule-providers" to "Rule").forEach { (key, type) ->
                (model.root[key] as? Map<*, *>).orEmpty().forEach { (name, value) ->
                    val provider = value as? Map<*, *>
                    val local = provider?.get("path")?.toString()?.let { model.file.resolveSibling(it) }
                    add(buildJsonObject {
                        put("name", name.toString())
                        put("type", type)
                        put("vehicleType", provider?.get("type")?.toString().orEmpty())
                        put("updatedAt", local?.takeIf(File::exists)?.lastModified() ?: 0L)
                    })
                }
            }
        }.toString()
    }

    /** Checks every member proxy of the group at once; a failed check reads as delay 0. */
    fun nativeHealthCheck(group: String) {
        val model = model ?: return
        model.groups[group]?.members.orEmpty().filter { it in model.proxies }
            .map { name -> pool.submit { probe(model.proxies[name]).takeIf { it != -2 }?.let { delays[name] = if (it >= 65535) 0 else it } } }
            .forEach { it.get() }
    }

    // ---- natives the app calls ----

    @Synchronized
    fun nativeQueryGroup(name: String, sort: String): String? {
        // The sort argument is ignored here, so members always come back in the profile's order;
        // the app's group query asks the real engine to sort them by name or by delay.
        val model = model ?: return null
        val group = model.groups[name] ?: return null
        return buildJsonObject {
            put("type", groupTypes[group.type] ?: group.type)
            putJsonArray("proxies") {
                group.members.forEach { add(buildJsonObject { put("name", it); put("type", proxyType(model, it)); put("delay", delays[it] ?: -1) }) }
            }
            put("now", now(group))
        }.toString()
    }

    @Synchronized
    fun nativePatchSelector(group: String, name: String): Boolean {
        val target = model?.groups?.get(group)?.takeIf { it.type == "select" && name in it.members } ?: return false
        target.now = name
        log("Info", "$group selected $name")
        return true
    }

    fun nativeQueryTunnelState(): String = buildJsonObject { put("mode", mode()) }.toString()

    /**
     * A fixed string, whatever profile is loaded; the real engine reports the version of the build
     * it was compiled from.
     */
    fun nativeCoreVersion(): String = "standin_1.0"

    /** Age X25519 secret keys, one a line, to their public keys. */
    fun nativeToPublicKeys(secretKeys: String): String? = try {
        buildJsonArray {
            secretKeys.lines().filter(String::isNotBlank).forEach {
                add(JsonPrimitive(X25519KeyFactory().translateKey(SecretKeySpec(it.trim().toByteArray(), "X25519")).toString()))
            }
        }.toString()
    } catch (e: Exception) {
        null
    }

    fun nativeVeritySecretKeys(secretKeys: String): Boolean = nativeToPublicKeys(secretKeys)?.let { it != "[]" } ?: false

    fun nativeAirportRequest(request: String): String {
        val body = Json.parseToJsonElement(request).jsonObject
        fun field(name: String) = body[name]?.jsonPrimitive?.contentOrNull.orEmpty()
        return when (field("action")) {
            "normalize" -> normalize(field("body"))
            "profileNodes" -> profileNodes(File(field("path")))
            "startProfileNodeTest" -> startTest(field("id"), field("fingerprint"), File(field("path")))
            "pollProfileNodeTest" -> pollTest(field("id"))
            "cancelProfileNodeTest" -> {
                tests.remove(field("id"))?.jobs?.forEach { it.cancel(true) }
                buildJsonObject { put("done", true) }
            }
            "support" -> {
                val urls = System.getProperty("clash.support.urls").orEmpty().split(",").map(String::trim).filter(String::isNotEmpty)
                buildJsonObject {
                    put("code", if (urls.isEmpty()) 404 else 200)
                    put("body", JsonArray(urls.map(::JsonPrimitive)).toString())
                }
            }
            "telegramProxyReady" -> buildJsonObject { put("ready", greeting()) }
            "verifyLocalProxy" -> buildJsonObject {
                // Direct mode routes through no node; otherwise the selected node must accept a connect.
                val node = if (mode() == "Direct") null else selectedNode() ?: ""
                put("ready", greeting() && (node == null || probe(model?.proxies?.get(node)) in 1..65534))
            }
            else -> buildJsonObject { put("code", 400); put("error", "unsupported action") }
        }.toString()
    }

    @Synchronized
    private fun selectedNode(): String? {
        val model = model ?: return null
        var name = if (mode() == "Global") "GLOBAL" else model.main
        val seen = HashSet<String>()
        while (name in model.groups && seen.add(name)) name = now(model.groups.getValue(name))
        return name.takeIf { it in model.proxies }
    }

    private fun profileNodes(file: File): JsonObject = buildJsonObject {
        val model = try {
            parse(file)
        } catch (e: Exception) {
            put("group", "")
            put("error", "配置读取失败：${e.message}")
            return@buildJsonObject
        }
        val nodes = nodes(model)
        put("group", model.main)
        putJsonArray("nodes") {
            nodes.forEach { (name, chain) ->
                add(buildJsonObject {
                    put("name", name)
                    put("type", proxyType(model, name))
                    putJsonArray("selections") { chain.forEach { (group, choice) -> add(buildJsonObject { put("group", group); put("name", choice) }) } }
                })
            }
        }
        putJsonArray("groups") {
            model.declared.forEach { group ->
                add(buildJsonObject { put("name", group.name); put("type", group.type); putJsonArray("proxies") { group.members.forEach { add(JsonPrimitive(it)) } } })
            }
        }
        put("error", if (nodes.isEmpty()) "配置中没有可选择的节点" else "")
        put("fingerprint", sha256(file))
    }

    private fun startTest(id: String, fingerprint: String, file: File): JsonObject {
        val model = runCatching { parse(file) }.getOrNull()
        if (model == null || sha256(file) != fingerprint) {
            return buildJsonObject { put("done", true); put("tested", 0); put("failed", 0); put("error", "配置已变化，请刷新节点后重试") }
        }
        val test = NodeTest(nodes(model).keys.toList())
        test.names.forEach { name -> test.jobs.add(pool.submit { test.delays[name] = probe(model.proxies[name]) }) }
        tests[id] = test
        return result(test, false)
    }

    private fun pollTest(id: String): JsonObject {
        val test = tests[id] ?: return buildJsonObject { put("done", true); put("tested", 0); put("failed", 0); put("error", "测试不存在或已取消") }
        return result(test, test.delays.size == test.names.size)
    }

    private fun result(test: NodeTest, done: Boolean) = buildJsonObject {
        val values = test.delays.values
        put("done", done)
        put("tested", values.count { it != -2 })
        put("failed", values.count { it >= 65535 })
        if (done) putJsonArray("nodes") { test.names.forEach { add(buildJsonObject { put("name", it); put("delay", test.delays.getValue(it)) }) } }
    }

    // ---- normalize: a YAML profile, share links, or Base64 of share links, into a profile ----

    private fun normalize(text: String): JsonObject {
        val yaml = runCatching { Yaml().load<Any?>(text) }.getOrNull()
        val body = try {
            if (yaml is Map<*, *>) profile(text, yaml) else {
                val links = links(text) ?: links(String(Base64.getUrlDecoder().decode(text.filterNot(Char::isWhitespace).replace('+', '-').replace('/', '_').trimEnd('='))))
                profile(null, mapOf("proxies" to (links ?: error("不是受支持的节点链接"))))
            }
        } catch (e: Exception) {
            return buildJsonObject { put("code", 400); put("error", e.message ?: e.toString()) }
        }
        return buildJsonObject { put("code", 200); put("body", body) }
    }

    /** A profile needs proxies; without groups it gets one select group and a MATCH rule to it. */
    private fun profile(text: String?, root: Map<*, *>): String {
        require((root["proxies"] as? List<*>).orEmpty().isNotEmpty()) { "配置中没有节点" }
        if (text != null && root["proxy-groups"] != null) {
            return text.also { parse(File("config.yaml"), it) }
        }
        val names = (root["proxies"] as List<*>).map { (it as? Map<*, *>)?.get("name")?.toString() ?: error("节点缺少 name") }
        val out = LinkedHashMap<Any?, Any?>(root)
        out["proxy-groups"] = listOf(mapOf("name" to "PROXY", "type" to "select", "proxies" to names))
        out["rules"] = listOf("MATCH,PROXY")
        val dumped = Yaml(DumperOptions().apply { defaultFlowStyle = DumperOptions.FlowStyle.BLOCK; isAllowUnicode = true }).dump(out)
        return dumped.also { parse(File("config.yaml"), it) }
    }

    /** Share links, one a line; null unless every non-blank line is one the stand-in parses. */
    private fun links(text: String): List<LinkedHashMap<String, Any>>? {
        val lines = text.lines().map(String::trim).filter(String::isNotEmpty)
        if (lines.isEmpty()) return null
        val names = HashSet<String>()
        return lines.map { line ->
            val proxy = runCatching { link(line) }.getOrNull() ?: return null
            var name = proxy["name"].toString()
            var index = 2
            while (!names.add(name)) name = "${proxy["name"]} ${index++}"
            proxy["name"] = name
            proxy
        }
    }

    private fun decode(value: String) = String(Base64.getUrlDecoder().decode(value.replace('+', '-').replace('/', '_').trimEnd('=')))

    private fun link(line: String): LinkedHashMap<String, Any> {
        val uri = URI(line)
        val query = uri.rawQuery.orEmpty().split("&").filter(String::isNotEmpty).associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
        val proxy = linkedMapOf<String, Any>("name" to uri.rawFragment?.let { URLDecoder.decode(it, "UTF-8") }.orEmpty())
        when (uri.scheme) {
            "ss" -> {
                require(query.isEmpty()) { "ss plugin" }
                // SIP002 (userinfo@host:port, userinfo in Base64 or plain) or the legacy form
                // (Base64 of method:password@host:port)
                val plain = if (uri.rawUserInfo != null) uri.userInfo.let { if (':' in it) it else decode(it) } + "@${uri.host}:${uri.port}"
                else decode(line.substringAfter("://").substringBefore("#"))
                val (method, password) = plain.substringBeforeLast("@").split(":", limit = 2)
                val address = URI("ss://${plain.substringAfterLast("@")}")
                proxy.putAll(listOf("type" to "ss", "server" to address.host, "port" to address.port, "cipher" to method, "password" to password))
            }
            "trojan" -> {
                require(query.keys.all { it in setOf("sni", "peer", "allowInsecure", "security", "type", "headerType") }) { "trojan option" }
                require(query["security"] in setOf(null, "tls") && query["type"] in setOf(null, "tcp") && query["headerType"] in setOf(null, "none")) { "trojan transport" }
                proxy.putAll(listOf("type" to "trojan", "server" to uri.host, "port" to uri.port, "password" to uri.userInfo))
                (query["sni"] ?: query["peer"])?.let { proxy["sni"] = it }
                if (query["allowInsecure"] == "1") proxy["skip-cert-verify"] = true
            }
            "vmess" -> {
                val json = Json.parseToJsonElement(decode(line.substringAfter("://"))).jsonObject
                fun field(name: String) = json[name]?.jsonPrimitive?.contentOrNull.orEmpty()
                val network = field("net").ifEmpty { "tcp" }
                require(network in setOf("tcp", "ws") && field("type") in setOf("", "none")) { "vmess transport" }
                proxy.putAll(listOf("name" to field("ps"), "type" to "vmess", "server" to field("add"), "port" to field("port").toInt(), "uuid" to field("id"), "alterId" to (field("aid").toIntOrNull() ?: 0), "cipher" to field("scy").ifEmpty { "auto" }))
                if (field("tls") == "tls") proxy["tls"] = true
                field("sni").takeIf(String::isNotEmpty)?.let { proxy["servername"] = it }
                if (network == "ws") {
                    proxy["network"] = "ws"
                    proxy["ws-opts"] = mapOf("path" to field("path").ifEmpty { "/" }, "headers" to mapOf("Host" to field("host")).filterValues(String::isNotEmpty))
                }
            }
            else -> error("unsupported scheme")
        }
        require(proxy["server"].toString().isNotBlank() && proxy["port"] as Int in 1..65535) { "address" }
        proxy["name"] = proxy["name"].toString().ifBlank { "${proxy["server"]}:${proxy["port"]}" }
        return proxy
    }
}
