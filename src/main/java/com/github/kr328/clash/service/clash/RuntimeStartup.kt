/*
 * Coordinates runtime startup with coroutine cancellation: a native load is awaited
 * uninterruptibly, the connection starts only if configuration applies before a disconnect
 * arrives, and module coroutines are torn down when their launching block ends.
 */
package com.github.kr328.clash.service.clash

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.selects.select

internal suspend fun awaitNativeConfigurationLoad(load: () -> CompletableDeferred<*>) {
    // The load finishes even if the caller is cancelled, and cancellation is rethrown only
    // afterwards.
    withContext(NonCancellable) {
        load().await()
    }

    currentCoroutineContext().ensureActive()
}

internal suspend fun startRuntimeWhenReady(
    apply: CompletableDeferred<Unit>,
    disconnected: Channel<Unit>,
    markConnected: () -> Unit,
    runConnection: () -> Boolean,
): Boolean {
    // Whichever completes first decides the result, and a disconnect taken here is consumed.
    val applied = select {
        disconnected.onReceive { false }
        apply.onAwait { true }
    }

    if (!applied) {
        return false
    }

    currentCoroutineContext().ensureActive()
    markConnected()
    currentCoroutineContext().ensureActive()

    // Run only when no disconnect is pending (an empty or closed channel both count as failure)
    return when {
        disconnected.tryReceive().isFailure -> runConnection()
        else -> false
    }
}

internal suspend fun runRuntimeModules(block: suspend CoroutineScope.() -> Unit) {
    coroutineScope {
        try {
            block()
        } catch (e: Throwable) {
            // Children are cancelled before rethrowing so that the scope can finish.
            coroutineContext.cancelChildren()

            throw e
        }

        // Without this, coroutineScope would keep waiting on modules the block launched.
        coroutineContext.cancelChildren()
    }
}
