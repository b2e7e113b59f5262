/*
 * Creates or refreshes the account's auto-subscription URL profile through the profile manager,
 * installs it, and cleans up on failure. A previous profile that still exists is patched in place;
 * otherwise a new one is created. On cancellation or error, a new profile that was never imported
 * is deleted and the pending profile is released.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.account.AccountSession
import com.github.kr328.clash.common.account.AirportAccount
import com.github.kr328.clash.common.account.ExportName
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import com.pangzi.clashmeta.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import java.util.UUID
import java.util.concurrent.CancellationException

class AccountOperation(
    private val previous: String,
    private val activity: MainActivity,
    private val session: AccountSession,
    private val activate: Boolean,
    private val activeBefore: String?,
) : suspend (IProfileManager) -> Unit {
    override suspend fun invoke(manager: IProfileManager) {
        // A blank or unparseable previous value gives null, so a new profile is created.
        val uuid = previous.takeIf { it.isNotBlank() }?.let { runCatching { UUID.fromString(it) }.getOrNull() }
        // Reuse the previous profile only if it still exists
        val existing = uuid?.takeIf { manager.queryByUUID(it) != null }
        val target = existing ?: manager.create(Profile.Type.Url, "${activity.getString(R.string.airport_name)} · 自动订阅", AirportAccount.subscription(session))
        if (existing != null) {
            manager.patch(target, "${activity.getString(R.string.airport_name)} · 自动订阅", AirportAccount.subscription(session), 0L, null)
        }
        // Set only by the record callback; the cleanup paths use it to decide whether a new
        // profile is deleted.
        var imported = false
        try {
            withContext(Dispatchers.IO) { AirportAccount.prepareProfile(activity, target) }
            ExportName.install(
                session,
                { manager.commit(target); target },
                {
                    AirportAccount.recordProfile(activity, session, it.toString())
                    imported = true
                },
                {
                    // Activation carries over when the previous profile was the one active before
                    // this run, even if activation was not requested.
                    if (activate || activeBefore == previous) {
                        manager.queryByUUID(target)?.let { manager.setActive(it) }
                    }
                },
            )
            // Runs only when a new profile replaced a non-blank previous one; failures to delete
            // the old one are ignored.
            if (previous.isNotBlank() && previous != target.toString()) {
                runCatching { manager.delete(UUID.fromString(previous)) }
            }
        } catch (cancelled: CancellationException) {
            // NonCancellable lets the suspending cleanup calls run in a cancelled coroutine;
            // rethrowing afterwards keeps cancellation propagating.
            withContext(NonCancellable) {
                runCatching {
                    if (existing == null && !imported) manager.delete(target)
                    manager.release(target)
                }
            }
            throw cancelled
        } catch (error: Exception) {
            // Drop a freshly created profile that never got imported, then release the pending one
            runCatching {
                if (existing == null && !imported) manager.delete(target)
                manager.release(target)
            }
            // The failure reason from applySubscriptionFailure wins; otherwise the message depends
            // on whether the profile was recorded.
            val reason = AirportAccount.applySubscriptionFailure(activity, error.message, null)
                ?: if (imported) "订阅已保存，但未能确认启用，请在我的账号中刷新订阅重试" else "账号已登录，但订阅导入失败。请在我的账号中刷新订阅重试；不支持的协议或参数不会被忽略。"
            throw IllegalStateException(reason)
        }
    }
}
