/*
 * Refreshes the active profile from the main screen, showing progress and results on the design.
 * Profiles managed by an account are handed to an account sync, and all others are updated
 * directly. Two busy flags keep account work and connection work from overlapping. A direct update
 * always clears its flag and fetches the design again, whether it succeeds or fails.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.account.AirportAccount
import com.github.kr328.clash.common.account.ExportName
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.util.withProfile
import kotlin.coroutines.cancellation.CancellationException

class MainActivity : BaseActivity<MainDesign>() {
    // Set while an account operation is in progress.
    private var accountBusy = false
    // Set while a connection or profile operation is in progress.
    private var connectionBusy = false

    /**
     * Returns at once while either flag is set, so a repeated request during running work does
     * nothing.
     */
    private suspend fun refreshNodes() {
        if (accountBusy || connectionBusy) return

        val design = design ?: return

        val active = withProfile { queryActive() }

        // With no active profile, a saved account session triggers a sync instead of the prompt
        // message.
        if (active == null) {
            if (AirportAccount.load(this) != null) {
                accountOperation(false) { syncAccountProfile() }
                return
            }

            design.setNodeOperation("\u8bf7\u5148\u5bfc\u5165\u8ba2\u9605\u6216\u767b\u5f55\u8d26\u53f7")
            return
        }

        val uuid = active.uuid
        val source = active.source

        // Profiles managed by an account are refreshed through the account.
        if (ExportName.managed(this, uuid.toString(), source)) {
            val session = AirportAccount.load(this)

            // A missing session, or one whose profile differs from this uuid, falls in here; only
            // a present session leads to a sync, otherwise the block reason is shown.
            if (session?.profile != uuid.toString()) {
                if (session != null) {
                    accountOperation(true) { syncAccountProfile() }
                    return
                }

                design.setNodeOperation(ExportName.blockReason(this, uuid.toString(), source))
                return
            }

            accountOperation(false) { syncAccountProfile() }
            return
        }

        // Set before the update so that calls made while it runs return early at the top.
        connectionBusy = true
        design.setConnectionBusy(true)

        design.setNodeOperation(
            if (active.type == Profile.Type.File)
                "\u6b63\u5728\u91cd\u65b0\u52a0\u8f7d\u672c\u5730\u914d\u7f6e\u2026"
            else
                "\u6b63\u5728\u66f4\u65b0\u5f53\u524d\u8ba2\u9605\u2026"
        )

        try {
            withProfile { update(active.uuid) }

            design.setNodeOperation(
                if (active.type == Profile.Type.File)
                    "\u672c\u5730\u914d\u7f6e\u5df2\u91cd\u65b0\u52a0\u8f7d"
                else
                    "\u5f53\u524d\u8ba2\u9605\u5df2\u66f4\u65b0"
            )
        } catch (e: CancellationException) {
            // Rethrown so the coroutine still stops, while the finally block still runs.
            throw e
        } catch (e: Exception) {
            // Errors that may contain the subscription link or a token are not shown.
            val message = e.message
                ?.takeUnless { it.contains("://") || it.contains("token", ignoreCase = true) }
                ?: "\u5f53\u524d\u8ba2\u9605\u66f4\u65b0\u5931\u8d25\uff0c\u5df2\u4fdd\u7559\u539f\u914d\u7f6e"

            design.setNodeOperation(message)
        } finally {
            connectionBusy = false
            // Passes accountBusy rather than false so the indicator stays on while account work
            // continues.
            design.setConnectionBusy(accountBusy)
            fetch(design)
        }
    }
}
