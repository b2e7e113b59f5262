/*
 * Logs out of the account. If the active profile is managed, it first stops the Clash service and
 * waits for it to stop. It then deletes the session's profile, logs out and refreshes the design.
 * Any non-Exception error is held back and rethrown after the refresh.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.account.AccountSession
import com.github.kr328.clash.common.account.AirportAccount
import com.github.kr328.clash.common.account.ExportName
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.util.stopClashService
import com.github.kr328.clash.util.withProfile
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import java.util.UUID

internal suspend fun MainActivity.logoutAccount(session: AccountSession) {
    val active = withProfile { queryActive() }
    if (active != null && ExportName.managed(this, active.uuid.toString(), active.source)) {
        stopClashService()
        try {
            // Polls every 100 ms. Only the ten-second timeout is swallowed; any other cancellation
            // aborts the logout.
            withTimeout(10_000L) {
                while (Remote.broadcasts.clashRunning)
                    delay(100L)
            }
        } catch (error: TimeoutCancellationException) {
            // 等待代理停止超时时仍继续退出登录；取消则不再退出
        }
    }
    var deferred: Throwable? = null
    try {
        // A blank id skips deletion. A malformed id throws, which skips logout and shows the
        // toast.
        session.profile.takeIf { it.isNotBlank() }?.let { id ->
            withProfile { delete(UUID.fromString(id)) }
        }
        AirportAccount.logout(this)
    } catch (error: Exception) {
        try {
            design?.showToast("退出账号未能完成，请重试；已有独立配置已保留", ToastDuration.Long) {}
        } catch (error: Throwable) {
            deferred = error
        }
    } catch (error: Throwable) {
        deferred = error
    }
    design?.let { fetch(it) }
    deferred?.let { throw it }
}
