/*
 * Allows one summary refresh at a time and enforces a cooldown between attempts. A call returns
 * false without refreshing when another refresh holds the lock or the cooldown has not ended.
 */
package com.github.kr328.clash.common.account

import android.content.Context
import kotlinx.coroutines.sync.Mutex
import java.util.concurrent.CancellationException

object AccountSummaryRefresh {
    private val flight = Mutex()

    @Volatile
    private var nextAttempt = 0L
    private var failures = 0

    suspend fun refresh(context: Context): Boolean {
        // tryLock does not wait, so a concurrent caller gets false at once. The early return below
        // still runs finally, which releases the lock.
        if (!flight.tryLock()) return false
        return try {
            if (System.nanoTime() < nextAttempt) return false
            val updated = AirportAccount.refreshSummary(context.applicationContext)
            failures = 0
            nextAttempt = System.nanoTime() + 15_000_000_000L
            updated
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            failures = (failures + 1).coerceAtMost(4)
            // Each consecutive failure doubles the wait up to a cap: one failure gives 15 shl 1 =
            // 30 s, and four or more give 15 shl 4 = 240 s.
            nextAttempt = System.nanoTime() + (15L shl failures) * 1_000_000_000L
            false
        } finally {
            flight.unlock()
        }
    }
}
