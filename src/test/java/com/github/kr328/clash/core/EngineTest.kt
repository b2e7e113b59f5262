package com.github.kr328.clash.core

import com.exceptionfactory.jagged.x25519.X25519KeyPairGenerator
import com.github.kr328.clash.NormalizeTextCoroutine
import com.github.kr328.clash.common.util.InitialNodeSelection
import com.github.kr328.clash.core.bridge.Bridge
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.core.util.scaleTraffic
import com.github.kr328.clash.core.util.trafficString
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import java.io.DataInputStream
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.util.Base64

class EngineTest {
    private val node = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val closed = ServerSocket(0, 50, InetAddress.getLoopbackAddress()).run { close(); localPort }
    private val file = File.createTempFile("config", ".yaml").apply {
        writeText(
            """
            mixed-port: 0
            mode: rule
            proxies:
              - {name: up, type: ss, server: 127.0.0.1, port: ${node.localPort}, cipher: aes-128-gcm, password: p}
              - {name: down, type: trojan, server: 127.0.0.1, port: $closed, password: p}
              - {name: bare, type: socks5}
            proxy-groups:
              - {name: Main, type: select, proxies: [Sub, down, DIRECT]}
              - {name: Sub, type: select, proxies: [up, bare]}
              - {name: Auto, type: url-test, proxies: [down, up]}
            rules: ["DOMAIN,example.org,DIRECT", "MATCH,Main"]
            """.trimIndent()
        )
    }

    private fun request(action: String, vararg pairs: Pair<String, String>) =
        JSONObject(Clash.airportRequest(JSONObject(mapOf("action" to action, *pairs)).toString()))

    @After
    fun stop() {
        Clash.stop()
        Clash.applyOverride(ConfigurationOverride())
        node.close()
        file.delete()
    }

    @Test
    fun catalogFromYamlFeedsInitialSelection() {
        val catalog = request("profileNodes", "path" to file.path)
        assertEquals("Main", catalog.getString("group"))
        assertEquals(MessageDigest.getInstance("SHA-256").digest(file.readBytes()).joinToString("") { "%02x".format(it) }, catalog.getString("fingerprint"))
        val nodes = catalog.getJSONArray("nodes")
        assertEquals(listOf("up", "bare", "down"), (0 until nodes.length()).map { nodes.getJSONObject(it).getString("name") })
        assertEquals(3, catalog.getJSONArray("groups").length())
        val plan = InitialNodeSelection.plan(catalog, LinkedHashMap())
        // Innermost first, then the outer group, then GLOBAL (none declared) at the main group.
        assertEquals(listOf("Sub" to "up", "Main" to "Sub", "GLOBAL" to "Main"), plan.map { it.group to it.name })
    }

    @Test
    fun normalizeYamlLinksAndBase64AndRefusal() {
        val yaml = NormalizeTextCoroutine("proxies:\n  - {name: a, type: ss, server: 127.0.0.1, port: 1, cipher: aes-128-gcm, password: p}\n").normalize()
        assertTrue(yaml.contains("MATCH,PROXY"))
        val vmess = Base64.getEncoder().encodeToString("""{"ps":"v","add":"127.0.0.1","port":"3","id":"0-1","net":"ws","path":"/w","tls":"tls"}""".toByteArray())
        val links = listOf(
            "ss://" + Base64.getUrlEncoder().withoutPadding().encodeToString("aes-128-gcm:pw".toByteArray()) + "@127.0.0.1:1#s%20one",
            "ss://" + Base64.getEncoder().encodeToString("chacha20-ietf-poly1305:p@ss@127.0.0.1:2".toByteArray()),
            "trojan://secret@127.0.0.1:4?sni=x.test&allowInsecure=1#t",
            "vmess://$vmess",
        ).joinToString("\n")
        for (text in listOf(links, Base64.getEncoder().encodeToString(links.toByteArray()))) {
            file.writeText(NormalizeTextCoroutine(text).normalize())
            val nodes = request("profileNodes", "path" to file.path).getJSONArray("nodes")
            assertEquals(listOf("s one", "127.0.0.1:2", "t", "v"), (0 until nodes.length()).map { nodes.getJSONObject(it).getString("name") })
        }
        assertTrue(file.readText().contains("p@ss") && file.readText().contains("ws-opts"))
        // One unsupported line fails the whole input; so do text and empty YAML.
        for (bad in listOf(links + "\nvless://id@127.0.0.1:5", "hello world", "proxies: []", "ss://x@127.0.0.1:1?plugin=obfs")) {
            assertThrows(IllegalArgumentException::class.java) { NormalizeTextCoroutine(bad).normalize() }
        }
    }

    @Test
    fun nodeTestMeasuresConnects() {
        val fingerprint = request("profileNodes", "path" to file.path).getString("fingerprint")
        assertEquals("配置已变化，请刷新节点后重试", request("startProfileNodeTest", "id" to "x", "fingerprint" to "0", "path" to file.path).getString("error"))
        assertFalse(request("startProfileNodeTest", "id" to "t", "fingerprint" to fingerprint, "path" to file.path).getBoolean("done"))
        var body = request("pollProfileNodeTest", "id" to "t")
        while (!body.getBoolean("done")) body = request("pollProfileNodeTest", "id" to "t").also { Thread.sleep(20) }
        request("cancelProfileNodeTest", "id" to "t")
        val delays = body.getJSONArray("nodes").let { a -> (0 until a.length()).associate { a.getJSONObject(it).getString("name") to a.getJSONObject(it).getInt("delay") } }
        assertTrue(delays.getValue("up") in 1..65534)
        assertEquals(65535, delays["down"])
        assertEquals(-2, delays["bare"])
        assertEquals(2, body.getInt("tested"))
        assertEquals(1, body.getInt("failed"))
        assertTrue(request("pollProfileNodeTest", "id" to "t").has("error"))
    }

    @Test
    fun startAnswersSocksGreetingAndCountsTraffic() {
        assertNull(Clash.queryLocalProxyAddress())
        assertFalse(request("telegramProxyReady").getBoolean("ready"))
        runBlocking { Clash.load(file).await() }
        Clash.start()
        val address = Clash.queryLocalProxyAddress()!!
        assertTrue(address.startsWith("127.0.0.1:"))
        Socket("127.0.0.1", address.substringAfter(":").toInt()).use {
            it.getOutputStream().write(byteArrayOf(5, 1, 0))
            val reply = ByteArray(2).also { r -> DataInputStream(it.getInputStream()).readFully(r) }
            assertArrayEquals(byteArrayOf(5, 0), reply)
        }
        assertTrue(request("telegramProxyReady").getBoolean("ready"))
        // The selected chain Main -> Sub -> up reaches the listening node; down is refused.
        assertTrue(request("verifyLocalProxy").getBoolean("ready"))
        Bridge.nativePatchSelector("Main", "down")
        assertFalse(request("verifyLocalProxy").getBoolean("ready"))
        val total = Clash.queryTrafficTotal()
        assertTrue(scaleTraffic(total ushr 32) >= 9 && scaleTraffic(total and 0xFFFFFFFFL) >= 6)
        Clash.startTun(7)
        assertTrue(Clash.queryTunActive())
        Clash.stop()
        assertNull(Clash.queryLocalProxyAddress())
        assertFalse(Clash.queryTunActive())
        assertFalse(request("telegramProxyReady").getBoolean("ready"))
    }

    @Test
    fun selectorsGroupsAndMode() {
        runBlocking { Clash.load(file).await() }
        assertEquals("Sub", Clash.queryGroup("Main", ProxySort.Default).now)
        assertTrue(Bridge.nativePatchSelector("Sub", "bare"))
        assertFalse(Bridge.nativePatchSelector("Sub", "down"))
        assertFalse(Bridge.nativePatchSelector("Auto", "down"))
        assertEquals("bare", Clash.queryGroup("Sub", ProxySort.Default).now)
        assertEquals("Unknown", Clash.queryGroup("None", ProxySort.Default).type)
        val global = Clash.queryGroup("GLOBAL", ProxySort.Default)
        assertEquals("Selector", global.type)
        assertTrue(global.proxies.map { it.name }.containsAll(listOf("DIRECT", "Main", "up")))
        runBlocking { Clash.healthCheck("Auto") }
        val auto = Clash.queryGroup("Auto", ProxySort.Default)
        // The fastest checked member leads a url-test group; a failed check reads as 0.
        assertEquals("up", auto.now)
        assertTrue(auto.proxies[0].delay == 0 && auto.proxies[1].delay > 0)
        assertEquals(TunnelState.Mode.Rule, Clash.queryTunnelState().mode)
        Clash.applyOverride(ConfigurationOverride().apply { mode = TunnelState.Mode.Global })
        assertEquals(TunnelState.Mode.Global, Clash.queryTunnelState().mode)
        file.writeText("proxies: []\nmode: sideways\n")
        assertTrue(runCatching { runBlocking { Clash.load(file).await() } }.isFailure)
    }

    @Test
    fun trafficAgeKeysAndSupport() {
        // Each half: two unit bits over a 30-bit count; MainDesign adds the two halves.
        assertEquals(8L, scaleTraffic(3) + scaleTraffic(5))
        assertEquals(2048L, scaleTraffic((1L shl 30) or 2))
        assertEquals("8 B", trafficString(8))
        assertEquals(String.format("%.2f MB", 1.5), trafficString(1536L * 1024))
        val pair = X25519KeyPairGenerator().generateKeyPair()
        assertEquals("[\"${pair.public}\"]", Bridge.nativeToPublicKeys("${pair.private}\n"))
        assertTrue(Bridge.nativeVeritySecretKeys(pair.private.toString()))
        assertFalse(Bridge.nativeVeritySecretKeys("AGE-SECRET-KEY-1ABC"))
        assertEquals(404, request("support").getInt("code"))
        System.setProperty("clash.support.urls", "http://127.0.0.1:1/a, http://127.0.0.1:1/b")
        try {
            assertEquals("http://127.0.0.1:1/b", org.json.JSONArray(request("support").getString("body")).getString(1))
        } finally {
            System.clearProperty("clash.support.urls")
        }
    }
}
