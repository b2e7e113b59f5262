/*
 * Drives MainActivity under Robolectric against a StandInServer to check the account flow: log-in,
 * the account summary, log-out, the account check made before connecting, and the refresh that
 * installs and downloads again the managed subscription profile. setUp binds a real RemoteService
 * and also points Remote at it, so the activity and withProfile in the test reach the same profile
 * manager. The tests act through dialogs and the design's request channel, and they read the
 * screen text, the stored account and the recorded services. They poll with await because these
 * results arrive asynchronously.
 */
package com.github.kr328.clash

import android.content.ComponentName
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.common.account.AirportAccount
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.RemoteService
import com.github.kr328.clash.service.StatusProvider
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.store.UiStore
import com.github.kr328.clash.stub.server.StandInServer
import com.github.kr328.clash.util.withProfile
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: StandInServer
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        server = StandInServer.start()
        val service = Robolectric.buildService(RemoteService::class.java).create().get()
        // The sandbox keeps these between test classes.
        StatusProvider.serviceRunning = false
        Remote.broadcasts.clashRunning = false
        // Setting the remote directly lets the test's own withProfile calls run without waiting
        // for a bind, while the activity's bind gets the same service's binder.
        Remote.service.remote.set(service)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, RemoteService::class.java), service.onBind(null))
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The design is not there yet when setup returns, so the main screen is awaited.
        await("main screen") { activity.design != null }
    }

    @After
    fun tearDown() {
        controller.destroy()
        server.stop()
    }

    @Test
    fun logInShowSummaryAndLogOut() {
        // A wrong password makes logIn return at once; the refusal text must appear and nothing
        // may be stored.
        logIn("wrong")
        await("refusal") { "邮箱或密码错误" in screen() }
        assertNull(AirportAccount.load(app))

        // Only a paid account makes logIn wait for the managed profile. The saved session must not
        // hold the password, and the profile's marker file must hold its UUID plus a newline.
        server.paid = true
        val profile = logIn(StandInServer.PASSWORD)
        assertFalse(StandInServer.PASSWORD in app.filesDir.resolve("account-session.json").readText())
        assertEquals("$profile\n", app.filesDir.resolve("imported/$profile/airport-managed-profile").readText())

        activity.showAccount()
        val summary = texts(latestDialog().window!!.decorView)
        assertTrue(summary, StandInServer.EMAIL in summary && "套餐：月付套餐" in summary)

        // The neutral button logs out. The account is cleared and a service stop is recorded, and
        // after that the imported profile folder is removed.
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        await("logout") { AirportAccount.load(app) == null && shadowOf(app).nextStoppedService != null }
        await("profile deleted") { !app.filesDir.resolve("imported/$profile").exists() }
    }

    @Test
    fun connectChecksTheAccount() {
        // With VPN off, starting goes straight to ClashService and needs no consent intent, so a
        // start shows up as a recorded started service.
        UiStore(app).enableVpn = false
        server.paid = true
        logIn(StandInServer.PASSWORD)
        // The epoch is kept to show that a passing check on connect leaves the stored account's
        // epoch unchanged.
        val epoch = AirportAccount.load(app)!!.json.optLong("epoch")

        // An unpaid account must get the expiry notice and no service start.
        server.paid = false
        toggle()
        await("expiry restriction") { "账号已到期" in screen() }
        assertFalse(clashStarted())

        server.paid = true
        toggle()
        await("service start") { clashStarted() }
        assertEquals(epoch, AirportAccount.load(app)!!.json.optLong("epoch"))
        // The pending start is run to its time-out before the next case toggles again.
        timeOutStart()

        // With the server gone the check cannot complete, and the app falls back to the cached
        // nodes and still starts.
        server.stop()
        toggle()
        await("cached access") { "使用本机已验证的完整缓存节点" in screen() }
        await("service start") { clashStarted() }
        timeOutStart()
    }

    @Test
    fun accountRefreshInstallsTheSubscriptionOncePaidAndDownloadsItAgain() {
        // The account is unpaid here, so logIn does not wait, and the screen shows the expiry
        // notice. After paying, a refresh installs the managed profile and makes it active.
        logIn(StandInServer.PASSWORD)
        await("expiry restriction") { "账号已到期" in screen() && !activity.design!!.connectionBusy }
        server.paid = true
        refresh()
        await("managed profile") { AirportAccount.load(app)?.ready == true && !activity.design!!.connectionBusy }
        val profile = ServiceStore(app).activeProfile!!
        assertEquals(profile.toString(), AirportAccount.load(app)!!.profile)

        // Setting download to 1 GiB (1 shl 30) and refreshing must fetch the subscription again,
        // which shows when the profile's download value matches the server's.
        server.download = 1L shl 30
        refresh()
        await("downloaded again") { runBlocking { withProfile { queryByUUID(profile)!!.download } } == server.download }
    }

    private fun refresh() {
        activity.showAccount()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Returns null without waiting when the password is wrong or the server unpaid, since no
     * managed profile appears then. Otherwise it waits until the profile is ready and active, and
     * returns its UUID string after checking that it equals the active profile.
     */
    private fun logIn(password: String): String? {
        activity.showAccount()
        val dialog = latestDialog()
        // The first two EditTexts in view-tree order are the email field and then the password
        // field.
        val fields = views(dialog.window!!.decorView).filterIsInstance<EditText>()
        fields[0].setText(StandInServer.EMAIL)
        fields[1].setText(password)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        if (password != StandInServer.PASSWORD || !server.paid) return null
        await("managed profile") { AirportAccount.load(app)?.ready == true && ServiceStore(app).activeProfile != null }
        return AirportAccount.load(app)!!.profile.also { assertEquals(it, ServiceStore(app).activeProfile.toString()) }
    }

    private fun toggle() {
        // trySend does not suspend; callers follow it with await so the request gets handled.
        activity.design!!.requests.trySend(MainDesign.Request.ToggleStatus)
    }

    // No engine runs the started service here: the 15 s wait for it ends on Robolectric's clock.
    private fun timeOutStart() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        await("time-out") { "连接超时" in screen() }
    }

    // Binding records RemoteService as started too.
    private fun clashStarted() = generateSequence { shadowOf(app).nextStartedService }
        .any { it.component?.className != RemoteService::class.java.name }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Depth-first with each parent before its children, so list order follows the layout.
     */
    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    private fun screen() = texts(activity.window.decorView)

    private fun texts(root: View) = views(root).filterIsInstance<TextView>().joinToString("\n") { it.text }

    /**
     * Polls for up to 90 s of real time, running the main looper between checks; a failure reports
     * the whole screen text.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.nanoTime() + 90_000_000_000L
        while (System.nanoTime() < end) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what: " + screen())
    }
}
