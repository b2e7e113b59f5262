/*
 * Drives MainActivity through a MainHost under Robolectric, with ShadowVpnBuilder registered as a
 * shadow, and checks what the main screen shows and does. Each test clicks the power switch or
 * sends a MainDesign request, then polls through host.await until the expected text, clipboard
 * content, started intent or stored setting appears, because the screen's work finishes
 * asynchronously. setUp turns the stored enableVpn flag off before launching the activity, and
 * tearDown stops the host. The private helpers wrap the polling, the capture of started activities
 * and the persisted-override query that the tests repeat.
 */
package com.github.kr328.clash

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.common.account.AccountSession
import com.github.kr328.clash.common.account.ExportName
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.MainDesign.Request
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.ShadowVpnBuilder
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.store.UiStore
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class MainScreenTest {
    private lateinit var host: MainHost
    private lateinit var activity: MainActivity
    /**
     * Non-null asserted, so any use before the activity has built its design throws instead of
     * returning null.
     */
    private val design get() = activity.design!!
    private val power get() = design.binding.powerSwitch

    @Before
    fun setUp() {
        host = MainHost()
        // Written before launch so every test starts with the flag off;
        // modesAndTunAreSavedAndAppliedOnReconnect depends on this, because its first ToggleTun
        // must start an activity before the flag turns on.
        UiStore(host.app).enableVpn = false
        activity = host.launch()
    }

    @After
    fun tearDown() = host.stop()

    private fun send(request: Request) = design.request(request)
    /**
     * Matches a substring of any line of the screen text, so a longer line that contains the text
     * also passes; the text also serves as the wait's label.
     */
    private fun shows(text: String) = host.await(text) { host.texts().lines().any { text in it } }
    private fun started(request: Request): Intent {
        var intent: Intent? = null
        // Clears recorded starts first, so a start left over from an earlier step is never
        // returned as this request's intent.
        shadowOf(host.app).clearNextStartedActivities()
        send(request)
        // Robolectric's nextStartedActivity removes the entry it returns, so it is kept in intent
        // on the first non-null read.
        host.await("an activity start") { shadowOf(host.app).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }
    /**
     * Reads the mode of the persisted override slot; null means no mode is forced, which
     * FollowProfileMode is expected to produce.
     */
    private fun persistedMode() = runBlocking { host.remote.clash.queryOverride(Clash.OverrideSlot.Persist).mode }

    @Test
    fun connectShowsTrafficCopiesHandsOffAndDisconnects() {
        host.localProfile()
        shows("未连接 · 点击大圆开关连接")
        // The switch's accessibility label changes with the connection state; this idle label is
        // checked again after disconnecting.
        assertEquals("\u4e00\u952e\u8fde\u63a5", power.contentDescription)
        power.performClick()
        shows("本机 HTTP 代理：http://127.0.0.1:54321")
        assertEquals("\u65ad\u5f00\u8fde\u63a5", power.contentDescription)
        shows("\u5df2\u8fde\u63a5")
        // forwarded stays null until the first traffic figures reach the binding.
        host.await("traffic") { design.binding.forwarded != null }

        val clipboard = host.app.getSystemService(ClipboardManager::class.java)
        send(Request.CopySocks)
        host.await("copy") { clipboard.primaryClip?.getItemAt(0)?.text == "127.0.0.1:54321" }
        send(Request.CopyPort)
        host.await("copy port") { clipboard.primaryClip?.getItemAt(0)?.text == "54321" }

        shadowOf(host.app).checkActivities(true)
        send(Request.TelegramProxy)
        shows("未找到已安装的电报应用")
        shadowOf(host.app).checkActivities(false)
        assertEquals("tg://socks?server=127.0.0.1&port=54321", started(Request.TelegramProxy).dataString)

        // A second click on the same switch disconnects and restores the idle label.
        power.performClick()
        shows("未连接 · 点击大圆开关连接")
        assertEquals("\u4e00\u952e\u8fde\u63a5", power.contentDescription)
    }

    @Test
    fun expiredSubscriptionIsRefusedWithItsReason() {
        val profile = runBlocking {
            with(host.remote.profile) {
                // A URL profile from the host's subscription server, committed and set active, so
                // clicking connect reaches the subscription check.
                val uuid = create(Profile.Type.Url, "订阅", host.server.subscriptionUrl())
                commit(uuid, null)
                queryByUUID(uuid)!!.also { setActive(it) }
            }
        }
        // The expected reason is computed with ExportName.blockReason from the stored profile's
        // own fields rather than written out, and must be non-blank so the refusal is
        // distinguishable from no message.
        val reason = with(profile) { ExportName.blockReason(host.app, uuid.toString(), source, expire, upload, download, total) }
        assert(reason.isNotBlank())
        power.performClick()
        // First an exact line equal to the reason, then the not-connected status line that ends in
        // it.
        host.await("refusal") { reason in host.texts().lines() }
        shows("未连接 · $reason")
        // The refusal keeps the service from running.
        assert(!Remote.broadcasts.clashRunning)
    }

    @Test
    fun nodePopUpSelectsTestsAndRefreshes() {
        host.localProfile()
        send(Request.OpenProxy)
        // Waits for the pop-up to show and the node list to hold both nodes before looking for its
        // RecyclerView.
        host.await("pop-up") { design.popup?.isShowing == true && design.nodes.size == 2 }
        val list = host.views(design.popup!!.contentView).filterIsInstance<RecyclerView>().single()
        // Creates and binds a view holder for position 1 directly, instead of relying on laid-out
        // children, then clicks it to select the second node, B.
        design.adapter.createViewHolder(list, 0).also { design.adapter.bindViewHolder(it, 1) }.itemView.performClick()
        shows("已选择 B")
        host.await("selection") { design.selected == "B" }
        design.testButton!!.performClick()
        // One node passes and one fails the test, giving the counts 1 and 1.
        host.await("test") { design.menuStatus!!.text == "测试完成 · 1 个可用，1 个未通过" }
        design.refreshButton!!.performClick()
        host.await("refresh") { design.menuStatus!!.text == "\u672c\u5730\u914d\u7f6e\u5df2\u91cd\u65b0\u52a0\u8f7d" }
    }

    @Test
    fun refreshWhileConnectedTellsOfTheNewConfig() {
        host.localProfile()
        power.performClick()
        shows("\u5df2\u8fde\u63a5")
        // Waits until no earlier new-config notice is on screen, so the check below cannot match a
        // stale one.
        host.await("earlier notices gone") { "有新配置可用" !in host.texts() }
        send(Request.RefreshNodes)
        shows("有新配置可用，下次连接或重启模式时生效")
    }

    @Test
    fun modesAndTunAreSavedAndAppliedOnReconnect() {
        host.localProfile()
        // GlobalMode while disconnected only saves the mode to the persisted override.
        send(Request.GlobalMode)
        shows("设置已保存，当前未连接")
        assertEquals(TunnelState.Mode.Global, persistedMode())
        send(Request.FollowProfileMode)
        host.await("follow profile") { persistedMode() == null }
        // ToggleTun with the flag off starts an activity; delivering RESULT_OK for that intent
        // back to the activity turns the flag on.
        shadowOf(activity).receiveResult(started(Request.ToggleTun), Activity.RESULT_OK, null)
        host.await("TUN on") { UiStore(host.app).enableVpn }
        // With the flag on, ToggleTun turns it off without starting anything.
        send(Request.ToggleTun)
        host.await("TUN off") { !UiStore(host.app).enableVpn }

        power.performClick()
        shows("本机 HTTP 代理：http://127.0.0.1:54321")
        // SmartMode while connected reconnects, and the running tunnel then reports Rule mode.
        send(Request.SmartMode)
        shows("智能模式，已重新连接")
        assertEquals(TunnelState.Mode.Rule, runBlocking { host.remote.clash.queryTunnelState().mode })
    }

    @Test
    fun supportStoreAndAboutOpenTheirPages() {
        // Three comma-separated URLs; Support2 opens the second, and the finally block clears the
        // property so it cannot reach other tests.
        System.setProperty("clash.support.urls", "https://a.example/1,https://b.example/2,https://c.example/3")
        try {
            assertEquals("https://b.example/2", started(Request.Support2).dataString)
        } finally {
            System.clearProperty("clash.support.urls")
        }
        // Each store entry starts an activity whose brand_page extra names its page.
        mapOf(Request.OpenStore to "Shop", Request.OpenForgotPassword to "ForgotPassword", Request.OpenInvite to "Invite")
            .forEach { (request, page) ->
                assertEquals(page, started(request).getStringExtra("brand_page"))
            }
        send(Request.OpenAbout)
        // The About dialog's window text must contain the version string.
        host.await("about") { ShadowDialog.getLatestDialog()?.let { "standin-1.0" in host.texts(it.window!!.decorView) } == true }
    }

    @Test
    fun shortcutsToggleTheService() {
        // The activity registers three dynamic shortcuts in this order and asks for notification
        // permission on launch.
        assertEquals(listOf("toggle_clash", "start_clash", "stop_clash"), ShortcutManagerCompat.getDynamicShortcuts(activity).map { it.id })
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        host.localProfile()
        // The same toggle intent is delivered twice: the first ExternalControlActivity starts the
        // service, the second stops it.
        val toggle = Intent(Intents.ACTION_TOGGLE_CLASH).setClass(host.app, ExternalControlActivity::class.java)
        Robolectric.buildActivity(ExternalControlActivity::class.java, toggle).create()
        host.await("running") { Remote.broadcasts.clashRunning }
        Robolectric.buildActivity(ExternalControlActivity::class.java, toggle).create()
        host.await("stopped") { !Remote.broadcasts.clashRunning }
    }

    @Test
    fun busyGuardsAndErrorMessages() {
        // With no profile set up yet, connecting is refused with the no-profile message.
        power.performClick()
        shows("未选择配置")
        // TelegramProxy needs a finished connection and is refused before one exists.
        send(Request.TelegramProxy)
        shows("请先开启连接并等待完成")
        send(Request.Support1)
        shows("无法打开客服页面，请稍后重试")

        host.localProfile()
        // Holding loopback port 54321 makes connecting fail with the port-in-use message; use
        // releases the port afterwards.
        ServerSocket(54321, 50, InetAddress.getLoopbackAddress()).use {
            power.performClick()
            shows("本机端口 54321 被占用，请关闭占用此端口的程序后重试")
        }

        // The deferred stays incomplete, so accountOperation stays suspended and keeps the busy
        // lock held, which disables the power switch.
        val account = CompletableDeferred<AccountSession>()
        activity.launch { activity.accountOperation(false) { account.await() } }
        host.await("busy lock") { !power.isEnabled }
        // Sent straight into the request channel because the disabled switch cannot be clicked;
        // the busy guard answers with the please-wait message.
        design.requests.trySend(Request.ToggleStatus)
        shows("正在切换账号，请稍候")
        // Failing the account call shows the exception's message and releases the lock, so the
        // switch is enabled again.
        account.completeExceptionally(IllegalStateException("账号接口暂不可达"))
        shows("账号接口暂不可达")
        host.await("unlock") { power.isEnabled }
    }
}
