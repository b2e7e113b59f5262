/*
 * Runs an account operation from the main screen and applies its result. It refuses to start while
 * either busy flag is set. A session with a restriction may stop the service; one without
 * activates the session's profile and sets the subscription user agent. Outcomes and failures are
 * shown on the design, and the finally block always clears accountBusy and refreshes it through
 * fetch.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.account.AccountSession
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.service.model.SubscriptionUserAgent
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.util.stopClashService
import com.github.kr328.clash.util.withProfile
import java.util.UUID
import java.util.concurrent.CancellationException

class MainActivity : BaseActivity<MainDesign>()  {
    @JvmField
    var accountBusy = false

    @JvmField
    var connectionBusy = false

    // Runs an account operation while guarding against concurrent work, applies the
    // resulting subscription and reports the outcome on the design.
    suspend fun accountOperation(
        showToast: Boolean,
        operation: suspend () -> AccountSession,
    ): Boolean {
        // Returns false without running operation when an account or connection task is already in
        // progress.
        if (accountBusy || connectionBusy) return false

        var success = false
        accountBusy = true
        design?.setConnectionBusy(true)
        design?.setConnectionStatus("正在更新账号与订阅…")

        try {
            // Read before operation runs, so the comparison below sees the profile that was active
            // before the session could change it.
            val accountProfileBefore = withProfile { queryActive()?.uuid?.toString() }
            val session = operation()

            // A restricted account must not keep its previously active profile running
            if (session.restriction.isNotBlank() && accountProfileBefore == session.profile) {
                stopClashService()
            }

            if (session.restriction.isBlank()) {
                check(session.restriction.isBlank()) { session.restriction }

                check(session.authenticated && session.verified) {
                    "账号资料尚未完整验证，请在我的账号中刷新订阅重试"
                }

                ServiceStore(this@MainActivity).subscriptionUserAgent =
                    SubscriptionUserAgent.PangZi
                val profile = session.profile
                withProfile {
                    // An unknown UUID leaves the active profile unchanged, and a malformed profile
                    // string makes fromString throw into the generic catch.
                    queryByUUID(UUID.fromString(profile))?.let { setActive(it) }
                }

                check(session.ready) {
                    "订阅尚未完整就绪，请在我的账号中刷新订阅重试"
                }
            }

            // With a restriction, success just mirrors session.ready; without one, reaching here
            // means ready already passed its check.
            success = session.ready
            design?.showToast(
                session.restriction.ifBlank {
                    if (showToast) "账号已验证，订阅已导入并启用" else "节点已更新"
                },
                2,
            ) { }
            design?.setNodeOperation(session.restriction.ifBlank { "节点已更新" })
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Messages containing a URL could expose the subscription address
            val message = error.message?.takeIf {
                "://" !in it
            } ?: "账号或订阅更新失败，请稍后重试"
            design?.setNodeOperation(message)
            design?.showToast(message, 2) { }
        } finally {
            accountBusy = false
            // Resets the indicator to the connection flag, so a running connection task keeps it
            // shown.
            design?.setConnectionBusy(connectionBusy)
            design?.let { fetch(it) }
        }

        return success
    }

}
