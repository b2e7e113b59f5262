/*
 * Checks the account rules under Robolectric: how an AccountSession built from JSON derives
 * verified, permanent, restriction and summary text, how ExportName.blockReason decides whether a
 * profile may be used, and how AccountSummaryRefresh spaces out failed refreshes. Session cases
 * start from one usable baseline and override single keys. The account test runs against
 * StandInServer and walks the account through login, binding, an unpaid plan, a rejected token and
 * logout in that order, since each step reads the account state the previous one stored. The
 * backoff test resets and reads two private static fields by reflection.
 */
package com.github.kr328.clash.common.account

import com.github.kr328.clash.stub.server.StandInServer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class AccountRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val now = System.currentTimeMillis() / 1000
    /**
     * A usable account: u plus d is 40 of 100, and the expiry is one hour ahead in epoch seconds,
     * so no restriction applies until a case overrides a key.
     */
    private val base = arrayOf<Pair<String, Any?>>("auth" to "t", "eligibility_verified" to true, "u" to 30L, "d" to 10L, "transfer_enable" to 100L, "expired_at" to now + 3600)

    /**
     * Later pairs overwrite base keys because JSONObject.put replaces a key; a null value is
     * stored as JSONObject.NULL, so the key stays present but null.
     */
    private fun session(vararg pairs: Pair<String, Any?>) =
        AccountSession(JSONObject().apply { (base + pairs).forEach { put(it.first, it.second ?: JSONObject.NULL) } })

    @Test
    fun sessionRules() {
        assertTrue(session().verified && session().restriction.isEmpty())
        val authFailed = "登录状态已失效，请重新登录"
        // With the expiry one second past, the auth-failure and disabled restrictions are kept as
        // given, while any other text is replaced by the expiry message.
        assertEquals(authFailed, session("expired_at" to now - 1, "restriction" to authFailed).restriction)
        assertEquals("已停用", session("expired_at" to now - 1, "restriction" to "已停用").restriction)
        assertEquals("账号已到期，请打开官网商店购买或续费套餐", session("expired_at" to now - 1, "restriction" to "其他").restriction)
        // Traffic 60 plus 40 reaches the 100 limit: a given restriction is kept, and the
        // traffic-exhausted message appears only when none is given.
        assertEquals("其他", session("u" to 60L, "d" to 40L, "restriction" to "其他").restriction)
        assertEquals("账号流量已用完，请打开官网商店购买流量套餐", session("u" to 60L, "d" to 40L).restriction)
        // A null u or a null expired_at leaves the session unverified; a null expiry is accepted
        // only with permanent_verified, and the summary then shows no end date.
        assertFalse(session("u" to null).verified)
        assertFalse(session("expired_at" to null).verified)
        val permanent = session("expired_at" to null, "permanent_verified" to true)
        assertTrue(permanent.permanent && permanent.verified)
        assertTrue(permanent.summary().contains("到期：长期有效"))
        // A transfer_enable of 0 is shown as unlimited in the used line.
        assertTrue(session("transfer_enable" to 0L).summary().contains("已用：0.00 GB / 不限"))
        // 60 plus 70 is 130 against a limit of 100, yet the second line of dashboardSummary reads
        // 0.00 GB, so the remainder does not go below zero.
        assertEquals("剩余流量：0.00 GB", session("u" to 60L, "d" to 70L).dashboardSummary().lines()[1])
        // The export name keeps its fixed zone whatever the device's: the epoch is 08:00 in it.
        assertEquals("pz-01010800.yaml", ExportName.yaml(java.util.Date(0)))
    }

    @Test
    fun exportNameAndAccountRules() = runBlocking {
        val server = StandInServer.start()
        server.paid = true
        // Makes a random profile id under imported/, with a minimal config.yaml unless config is
        // false.
        fun profile(config: Boolean = true) = UUID.randomUUID().toString().also { id ->
            if (config) app.filesDir.resolve("imported/$id").apply { mkdirs() }.resolve("config.yaml").writeText("proxies: []\n")
        }
        // Independent profiles: no config, expiry (ms), traffic compared without summing.
        val ms = System.currentTimeMillis()
        val free = profile()
        // Missing config, an expiry 1 ms past, and usage 60/40 against 100 must each give a
        // different non-blank reason.
        val reasons = listOf(
            ExportName.blockReason(app, profile(false)),
            ExportName.blockReason(app, free, "http://other/sub", ms - 1),
            ExportName.blockReason(app, free, "http://other/sub", ms + 60_000, 60, 40, 100),
        )
        assertEquals(3, reasons.filter { it.isNotBlank() }.toSet().size)
        // One byte less download than the blocked case passes, and the passing profile gets an
        // independent-profile marker.
        assertEquals("", ExportName.blockReason(app, free, "http://other/sub", ms + 60_000, 60, 39, 100))
        assertTrue(app.filesDir.resolve("imported/$free/independent-profile").exists())

        // Managed: the bound profile, one of the same subscription (flag ignored), markers.
        assertNull(AirportAccount.login(app, StandInServer.EMAIL, StandInServer.PASSWORD))
        val bound = profile()
        // After the profile is bound to the loaded account, cachedAccess holds and the bound
        // profile has no block reason.
        AirportAccount.recordProfile(app, AirportAccount.load(app)!!, bound)
        assertTrue(AirportAccount.cachedAccess(app))
        assertEquals("", ExportName.blockReason(app, bound))
        val sibling = profile()
        // The sibling is unbound but uses the subscription URL plus a query, so it is blocked and
        // gets a marker holding the bound id and a newline.
        val other = ExportName.blockReason(app, sibling, server.subscriptionUrl() + "?flag=clash")
        assertTrue(other.isNotBlank())
        assertEquals("$bound\n", app.filesDir.resolve("imported/$sibling/airport-managed-profile").readText())
        // free is not reported as managed even when given the subscription URL.
        assertFalse(ExportName.managed(app, free, server.subscriptionUrl()))

        // Refresh keeps the epoch; an expired plan blocks the bound profile with its restriction.
        val epoch = AirportAccount.load(app)!!.json.optLong("epoch")
        server.paid = false
        assertTrue(AirportAccount.refreshSummary(app))
        assertEquals(epoch, AirportAccount.load(app)!!.json.optLong("epoch"))
        assertTrue("到期" in ExportName.blockReason(app, bound))

        // A rejected token (the server forgot it) is stored as the auth-failure restriction.
        server.stop()
        // The new server does not hold the stored token, so refresh yields the auth-failure
        // restriction, and an HTTP 401 failure code maps to the same text.
        val restarted = StandInServer.start()
        val session = AirportAccount.refresh(app)
        assertEquals("登录状态已失效，请重新登录", session.restriction)
        assertEquals(session.restriction, AirportAccount.applySubscriptionFailure(app, "AIRPORT_NETWORK_HTTP_401", null))
        restarted.stop()

        // Logged out: the sticky marker keeps the profile managed, now asking for the account.
        AirportAccount.logout(app)
        // After logout the bound profile stays blocked, with a reason unlike the sibling's.
        val loggedOut = ExportName.blockReason(app, bound)
        assertTrue(loggedOut.isNotBlank() && loggedOut != other)
    }

    @Test
    fun summaryRefreshBacksOff() = runBlocking {
        val server = StandInServer.start()
        AirportAccount.login(app, StandInServer.EMAIL, StandInServer.PASSWORD)
        val refresh = AccountSummaryRefresh::class.java
        // nextAttempt is a System.nanoTime deadline; failures is set to 0 so the waits start from
        // the first step.
        val next = refresh.getDeclaredField("nextAttempt").apply { isAccessible = true }
        refresh.getDeclaredField("failures").apply { isAccessible = true }.setInt(null, 0)
        // Seconds to the next attempt; 0 stands for the wait having passed.
        fun left() = (next.getLong(null) - System.nanoTime()) / 1e9

        // Port 1 on the server's host makes every refresh fail.
        System.setProperty(AirportAccount.BASE_URL_PROPERTY, server.baseUrl.substringBeforeLast(':') + ":1")
        // Each failure doubles the wait from 30 s up to a cap of 240 s; zeroing nextAttempt first
        // lets the attempt run, and each check allows 5 s either way.
        for (seconds in listOf(30.0, 60.0, 120.0, 240.0, 240.0)) {
            next.setLong(null, 0)
            assertFalse(AccountSummaryRefresh.refresh(app))
            assertEquals(seconds, left(), 5.0)
            // Within the wait nothing is attempted, so no failure is counted.
            assertFalse(AccountSummaryRefresh.refresh(app))
            assertEquals(seconds, left(), 5.0)
        }
        System.setProperty(AirportAccount.BASE_URL_PROPERTY, server.baseUrl)
        server.paid = true
        next.setLong(null, 0)
        // Once the URL is restored and the plan is paid, refresh succeeds and the next attempt is
        // about 15 s away.
        assertTrue(AccountSummaryRefresh.refresh(app))
        assertEquals(15.0, left(), 5.0)
        server.stop()
    }
}
