/*
 * Tests NodesActivity against a RemoteService binder and the Clash engine under Robolectric.
 * Before each test, the RemoteService binder is registered for bindService, and a local file
 * profile is written whose two ss proxies point at a loopback socket this class holds open
 * (HK-fast) and at port 1 (US-down); the profile is then committed and made active. connect starts
 * ClashService and open launches the activity, and both poll with until. rows reads each card's
 * content description, while shown searches every TextView in the window. unbind stops Clash and
 * closes the socket.
 */
package com.github.kr328.clash

import android.content.ComponentName
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.ClashExternalSyntheticLambda0
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.design.NodesDesign
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.ClashService
import com.github.kr328.clash.service.RemoteService
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.util.pendingDir
import com.github.kr328.clash.util.withProfile
import com.pangzi.clashmeta.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class NodesActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Bound to an ephemeral loopback port and held open for the whole test, so HK-fast has a
     * listening server; US-down's port 1 is expected to be unreachable.
     */
    private val node = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val visibility = ClashExternalSyntheticLambda0(28)
    private lateinit var activity: NodesActivity

    @Before
    fun profile() {
        // The service's own binder is registered for its component name, so bindService calls in
        // the app receive it directly.
        val binder = Robolectric.buildService(RemoteService::class.java).create().get().onBind(null)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, RemoteService::class.java), binder)
        visibility(true)
        idle()
        runBlocking {
            withProfile {
                val uuid = create(Profile.Type.File, "local", "")
                val host = node.inetAddress.hostAddress
                // Written into the pending directory before commit; mixed-port takes a port that
                // was free when a ServerSocket(0) briefly opened and closed it.
                app.pendingDir.resolve("$uuid/config.yaml").writeText("""
                    mixed-port: ${ServerSocket(0).use { it.localPort }}
                    proxies:
                      - {name: HK-fast, type: ss, server: $host, port: ${node.localPort}, cipher: aes-128-gcm, password: p}
                      - {name: US-down, type: ss, server: $host, port: 1, cipher: aes-128-gcm, password: p}
                    proxy-groups:
                      - {name: P, type: select, proxies: [HK-fast, US-down]}
                    rules:
                      - MATCH,P
                """.trimIndent())
                commit(uuid)
                setActive(queryByUUID(uuid)!!)
            }
        }
    }

    @After
    fun unbind() {
        visibility(false)
        // The engine is stopped after each test so no running state carries into the next one.
        Clash.stop()
        node.close()
    }

    private fun connect() {
        // Flags 0 and start id 1; the test then waits for the running broadcast.
        Robolectric.buildService(ClashService::class.java).create().startCommand(0, 1)
        until { Remote.broadcasts.clashRunning }
    }

    private fun open() {
        activity = Robolectric.buildActivity(NodesActivity::class.java).setup().get()
        // Waits until both nodes have cards, since the list fills asynchronously.
        until { rows().size == 2 }
    }

    /**
     * Non-null asserted, so a missing view fails at this call.
     */
    private fun <T : View> view(id: Int): T = activity.findViewById<T>(id)!!

    // Each card describes itself as "name，delay text，selection".
    private fun rows(): List<String> = view<RecyclerView>(R.id.nodes_list).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).contentDescription.toString() }
    }

    private fun shown(text: String): Boolean {
        // Depth-first search for a TextView whose whole text equals the given text; partial
        // matches do not count.
        fun find(v: View): Boolean = (v is TextView && v.text.toString() == text) ||
            (v is ViewGroup && (0 until v.childCount).any { find(v.getChildAt(it)) })
        return find(activity.window.decorView)
    }

    @Test
    fun listShowsCatalogSearchFiltersAndHealthCheckRefreshesDelays() {
        connect()
        open()
        assertEquals(listOf("HK-fast，待测速，已选中", "US-down，待测速，点击选择"), rows())
        assertEquals("当前节点：HK-fast", view<TextView>(R.id.current_node).text.toString())

        val search = view<EditText>(R.id.search_nodes)
        // Lowercase hk still matches HK-fast, so the filter ignores case here.
        search.setText("hk")
        idle()
        assertEquals(listOf("HK-fast，待测速，已选中"), rows())
        search.setText("JP")
        idle()
        // A query with no match empties the list and shows the empty-state text.
        assertEquals(listOf<String>(), rows())
        assertEquals(View.VISIBLE, view<View>(R.id.empty_nodes).visibility)
        assertEquals("没有匹配的节点", view<TextView>(R.id.empty_nodes).text.toString())
        // Clearing the search restores both rows before the delay test, whose assertions index
        // rows 0 and 1.
        search.setText("")

        view<View>(R.id.test_nodes).performClick()
        until { shown("延迟测试完成") }
        // HK-fast gets a measured delay in milliseconds, US-down a timeout label, and the button
        // is enabled again afterwards.
        assertTrue(rows()[0], Regex("HK-fast，\\d+ ms，已选中").matches(rows()[0]))
        assertEquals("US-down，超时 / 不可达，点击选择", rows()[1])
        assertTrue(view<View>(R.id.test_nodes).isEnabled)
    }

    @Test
    fun selectingANodeSwitchesItAndClosesTheScreen() {
        connect()
        open()
        // Clicking the second card selects US-down in group P and finishes the activity.
        view<RecyclerView>(R.id.nodes_list).getChildAt(1).performClick()
        until { activity.isFinishing }
        assertEquals("US-down", Clash.queryGroup("P", ProxySort.Default).now)
    }

    @Test
    fun refusalsWhileNotConnected() {
        open()
        val test = view<TextView>(R.id.test_nodes)
        // Without a connection, the test button is disabled and shows the connect-first hint.
        assertEquals(listOf("false", "连接后可测试延迟"), listOf(test.isEnabled.toString(), test.text.toString()))
        // The health check is refused before it reaches the engine.
        activity.design!!.requests.trySend(NodesDesign.Request.Test)
        until { shown("请先在首页连接，再测试节点延迟") }
        assertEquals(listOf("HK-fast，待测速，已选中", "US-down，待测速，点击选择"), rows())
        // A node the catalog does not know is not switched to; the screen stays.
        activity.design!!.requests.trySend(NodesDesign.Request.Select("gone"))
        until { shown("节点未能切换，请刷新列表后重试") }
        assertFalse(activity.isFinishing)
    }
}
