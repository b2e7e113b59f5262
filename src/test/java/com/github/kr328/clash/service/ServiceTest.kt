/*
 * Runs the service side end to end under Robolectric. Setup registers RemoteService's binder for
 * bind requests, so withProfile and withClash reach it in-process. Profiles are created, committed
 * and activated through withProfile; ClashService or TunService is started through
 * ServiceController; IClashManager calls then query the node catalog, selections, latency,
 * overrides and traffic. Teardown destroys every launched controller and waits until no service
 * runs and no profile is loaded, so one test's state does not leak into the next.
 */
package com.github.kr328.clash.service

import android.content.ComponentName
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.ClashExternalSyntheticLambda0
import com.github.kr328.clash.core.bridge.Bridge
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState.Mode
import com.github.kr328.clash.core.util.scaleTraffic
import com.github.kr328.clash.idle
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.data.SelectionDao
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.pendingDir
import com.github.kr328.clash.store.UiStore
import com.github.kr328.clash.stub.server.StandInServer
import com.github.kr328.clash.until
import com.github.kr328.clash.util.startClashService
import com.github.kr328.clash.util.stopClashService
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class ServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Port 0 picks a free loopback port; connections to it complete through the backlog, so proxy
     * A is reachable while B, on port 1, is not.
     */
    private val node = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val visibility = ClashExternalSyntheticLambda0(28)
    /**
     * Controllers added by launch, destroyed in unbind.
     */
    private val services = ArrayList<ServiceController<*>>()

    @Before
    fun bind() {
        val binder = Robolectric.buildService(RemoteService::class.java).create().get().onBind(null)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, RemoteService::class.java), binder)
        visibility(true)
        idle()
    }

    @After
    fun unbind() {
        services.forEach { it.destroy() }
        // until gives up after 30 s of wall clock.
        until { !StatusProvider.serviceRunning && StatusProvider.loadedProfile == null }
        visibility(false)
        node.close()
    }

    private fun <T> clash(block: suspend com.github.kr328.clash.service.remote.IClashManager.() -> T) = runBlocking { withClash(block) }

    /**
     * Writes the config to the pending directory and commits it, which moves it to imported;
     * mixed-port is a free port found by opening and closing a socket.
     */
    private fun local(config: String? = null): UUID = runBlocking {
        withProfile {
            val uuid = create(Profile.Type.File, "local", "")
            val host = node.inetAddress.hostAddress
            app.pendingDir.resolve("$uuid/config.yaml").writeText(config ?: """
                mixed-port: ${ServerSocket(0).use { it.localPort }}
                proxies:
                  - {name: A, type: ss, server: $host, port: ${node.localPort}, cipher: aes-128-gcm, password: p}
                  - {name: B, type: ss, server: $host, port: 1, cipher: aes-128-gcm, password: p}
                proxy-groups:
                  - {name: P, type: select, proxies: [A, B]}
                  - {name: GLOBAL, type: select, proxies: [P, A, B]}
                rules:
                  - MATCH,P
            """.trimIndent())
            commit(uuid)
            setActive(queryByUUID(uuid)!!)
            uuid
        }
    }

    /**
     * Creates the service and delivers one start command with flags 0 and start id 1.
     */
    private fun <T : android.app.Service> launch(type: Class<T>) = Robolectric.buildService(type).create().startCommand(0, 1).also { services += it }

    private fun start() = launch(ClashService::class.java).also { until { Remote.broadcasts.clashRunning } }

    /**
     * Drains the app's queue of started services, so entries read here are consumed.
     */
    private fun started(type: Class<*>) = generateSequence { shadowOf(app).nextStartedService }.any { it.component?.className == type.name }

    private fun nodes() = JSONObject(clash { queryAirportNodes() })

    @Test
    fun localProfileIsCommittedAndActive() {
        val uuid = local()
        val active = runBlocking { withProfile { queryActive() } }!!
        assertEquals(uuid, active.uuid)
        assertTrue(active.imported)
        assertTrue(app.importedDir.resolve("$uuid/config.yaml").length() > 0)
        assertFalse(app.pendingDir.resolve("$uuid").exists())
    }

    @Test
    fun urlProfileIsDownloadedAndItsExpiryRefusesTheStart() {
        // The subscription gives a 100 GiB total and an expiry already past; the block reason must
        // equal the catalog error, and a launched service stops without a proxy address.
        val server = StandInServer.start()
        try {
            val profile = runBlocking { withProfile { create(Profile.Type.Url, "sub", server.subscriptionUrl()).let { commit(it); queryByUUID(it)!! } } }
            runBlocking { withProfile { setActive(profile) } }
            assertEquals(100L shl 30, profile.total)
            assertTrue(profile.expire in 1..System.currentTimeMillis())
            val reason = runBlocking { ProfileAccess.blockReason(app, profile.uuid) }
            assertTrue(reason.isNotBlank())
            assertEquals(reason, nodes().getString("error"))
            launch(ClashService::class.java)
            until { shadowOf(app).broadcastIntents.any { it.action == Intents.ACTION_CLASH_STOPPED } }
            assertFalse(StatusProvider.serviceRunning)
            assertNull(Clash.queryLocalProxyAddress())
        } finally {
            server.stop()
        }
    }

    @Test
    fun serviceStartsAndStops() {
        local()
        // With VPN off, startClashService returns null and starts ClashService itself.
        UiStore(app).enableVpn = false
        assertNull(app.startClashService())
        assertTrue(started(ClashService::class.java))
        val service = start()
        assertNotNull(Clash.queryLocalProxyAddress())
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == Intents.ACTION_PROFILE_LOADED })
        app.stopClashService()
        assertNotNull(shadowOf(app).nextStoppedService)
        service.destroy()
        until { !Remote.broadcasts.clashRunning }
        assertNull(Clash.queryLocalProxyAddress())
    }

    @Test
    fun catalogOfflineAndRunning() {
        local()
        // Selected stays A; running flips from false to true once the service runs.
        assertEquals(listOf("A", "false"), nodes().run { listOf(getString("selected"), getString("running")) })
        start()
        assertEquals(listOf("A", "true"), nodes().run { listOf(getString("selected"), getString("running")) })
    }

    @Test
    fun selectionWithGlobalAndRollback() {
        val uuid = local()
        assertTrue(clash { selectAirportNode("B") })
        // Selecting B stores P as B and GLOBAL as P for the profile.
        assertEquals(mapOf("P" to "B", "GLOBAL" to "P"), SelectionDao().querySelections(uuid).associate { it.proxy to it.selected })
        start()
        assertEquals("B", Clash.queryGroup("P", ProxySort.Default).now)
        // The service stops while the choice is patched: the patch is undone.
        val stop: (String) -> Unit = { if ("P selected A" in it) StatusProvider.loadedProfile = null }
        Bridge.nativeSubscribeLogcat(stop)
        assertFalse(clash { selectAirportNode("A") })
        Bridge.nativeUnsubscribeLogcat(stop)
        assertEquals("B", Clash.queryGroup("P", ProxySort.Default).now)
    }

    @Test
    fun latencyTestCachesDelays() {
        local()
        // Two nodes tested, one failed: B on port 1 gets 65535, A a delay in 1 to 65534.
        assertEquals("2/1", JSONObject(clash { testAirportNodes() }).run { "${getInt("tested")}/${getInt("failed")}" })
        val delays = nodes().getJSONArray("nodes").let { a -> (0 until a.length()).associate { a.getJSONObject(it).run { getString("name") to getInt("delay") } } }
        assertTrue(delays.getValue("A") in 1..65534)
        assertEquals(65535, delays["B"])
    }

    @Test
    fun modeChangesThroughTheOverrideStore() {
        local()
        val service = start()
        clash {
            patchOverride(Clash.OverrideSlot.Persist, queryOverride(Clash.OverrideSlot.Persist).apply { mode = Mode.Global })
            assertEquals(Mode.Global, queryTunnelState().mode)
            patchOverride(Clash.OverrideSlot.Session, ConfigurationOverride().apply { mode = Mode.Direct })
            assertEquals(Mode.Direct, queryTunnelState().mode)
        }
        service.destroy()
        until { !Remote.broadcasts.clashRunning }
        // Once the service has stopped, one slot reads null and the other keeps Global.
        assertEquals(listOf(null, Mode.Global), clash { Clash.OverrideSlot.values().map { queryOverride(it).mode }.reversed() })
    }

    @Test
    fun tunOnAndOff() {
        local()
        // startClashService returns non-null until the VPN prepare result is null.
        assertNotNull(app.startClashService())
        ShadowVpnService.setPrepareResult(null)
        assertNull(app.startClashService())
        assertTrue(started(TunService::class.java))
        val service = launch(TunService::class.java)
        until { Remote.broadcasts.clashRunning }
        assertTrue(clash { queryTunActive() })
        service.destroy()
        until { !Remote.broadcasts.clashRunning }
        assertFalse(clash { queryTunActive() })
    }

    @Test
    fun trafficFigure() {
        local()
        start()
        val (host, port) = Clash.queryLocalProxyAddress()!!.split(":")
        // Sends a 3-byte SOCKS5 greeting and reads the 2-byte reply; the high 32 bits of the total
        // must scale to 3 and the low 32 bits to 2.
        Socket(host, port.toInt()).use { it.getOutputStream().write(byteArrayOf(5, 1, 0)); it.getInputStream().readNBytes(2) }
        until { clash { queryTrafficTotal() }.let { scaleTraffic(it ushr 32) == 3L && scaleTraffic(it and 0xFFFFFFFFL) == 2L } }
    }

    @Test
    fun errorPaths() {
        val server = StandInServer.start()
        // Returns the message of the exception thrown while creating and committing the profile,
        // or null.
        fun failure(type: Profile.Type, source: String, config: String? = null) = runCatching {
            runBlocking { withProfile { create(type, "x", source).let { config?.let { text -> app.pendingDir.resolve("$it/config.yaml").writeText(text) }; commit(it) } } }
        }.exceptionOrNull()?.message
        // An unknown subscription path gives an HTTP 404 code, a stopped server a network code,
        // and a file URL, empty text or broken YAML their own codes.
        assertEquals("AIRPORT_NETWORK_HTTP_404", failure(Profile.Type.Url, server.subscriptionUrl("none")))
        server.stop()
        assertEquals("AIRPORT_NETWORK", failure(Profile.Type.Url, server.subscriptionUrl()))
        assertEquals("AIRPORT_INVALID_URL", failure(Profile.Type.Url, "file:///etc/hosts"))
        assertEquals("AIRPORT_EMPTY_CONFIG", failure(Profile.Type.File, "", ""))
        assertEquals("AIRPORT_INVALID_CONFIG", failure(Profile.Type.File, "", "proxies: ["))
        // A profile that no longer parses: the catalog carries the engine's error, nothing is tested.
        app.importedDir.resolve("${local()}/config.yaml").writeText("proxies: [")
        assertTrue(nodes().getString("error").isNotBlank())
        assertTrue(JSONObject(clash { testAirportNodes() }).getString("error").isNotBlank())
    }
}
