/*
 * start launches one coroutine. It checks the active profile and loads it in a child, while
 * startRuntimeWhenReady waits for either the load or a disconnect. It then starts Clash and the
 * TUN device, and parks until destroy signals disconnected. However that coroutine ends (error,
 * disconnect or cancellation), it runs stop, which resets StatusProvider and the session override,
 * and then calls stopSelf.
 */
package com.github.kr328.clash.service.clash

import android.app.Service
import android.os.ParcelFileDescriptor
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.util.InitialNodeSelection
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.bridge.Bridge
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.service.OverrideStore
import com.github.kr328.clash.service.ProfileAccess
import com.github.kr328.clash.service.StatusProvider
import com.github.kr328.clash.service.data.Selection
import com.github.kr328.clash.service.data.SelectionDao
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.sendBroadcastSelf
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.UUID

/**
 * What ClashService and TunService run: load the active profile, restore or plan its node
 * selection, apply the overrides, then listen (and take the TUN device from [openTun]) until the
 * service is destroyed.
 */
internal class ClashRuntime(private val service: Service, private val openTun: (() -> ParcelFileDescriptor)? = null) {
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    // Never closed: a closed channel would read as "no disconnect" in startRuntimeWhenReady.
    private val disconnected = Channel<Unit>(Channel.CONFLATED)
    /**
     * Never cleared, so a runtime starts at most once and later start calls do nothing.
     */
    private var job: Job? = null
    private var tun: ParcelFileDescriptor? = null

    fun start() {
        if (job != null) return
        job = scope.launch {
            try {
                // The service re-checks expiry and quota itself: every start path goes through here.
                val uuid = ProfileAccess.active(service, true)?.uuid
                // The reason text becomes the message that gets logged, and the finally block then
                // stops the service.
                val reason = ProfileAccess.blockReason(service, uuid)
                if (reason.isNotBlank()) throw IllegalStateException(reason)
                runRuntimeModules {
                    val apply = CompletableDeferred<Unit>()
                    // With no active profile and no block reason, uuid!! throws. That completes
                    // apply exceptionally, so the select rethrows and the runtime stops.
                    launch { runCatching { load(uuid!!) }.fold({ apply.complete(Unit) }, { apply.completeExceptionally(it) }) }
                    // A destroy that arrives before the load finishes makes this return false, so
                    // Clash is never started and serviceRunning stays false.
                    val connected = startRuntimeWhenReady(apply, disconnected, { StatusProvider.serviceRunning = true }) {
                        Clash.start()
                        openTun?.let { Clash.startTun(it().also { device -> tun = device }.fd) }
                        true
                    }
                    if (connected) {
                        service.sendBroadcastSelf(Intents.ACTION_CLASH_STARTED)
                        // Suspends until destroy sends. When the block returns, runRuntimeModules
                        // cancels the remaining children.
                        disconnected.receive()
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so the coroutine ends as cancelled. The finally block still runs stop.
                throw e
            } catch (e: Exception) {
                android.util.Log.w("ClashMetaForAndroid", "Clash runtime: ${e.message}", e)
            } finally {
                stop()
                service.stopSelf()
            }
        }
    }

    fun destroy() {
        // The channel is CONFLATED, so repeated destroy calls leave one signal. When a job exists,
        // its finally block does the stopping, and with no job, stop runs here.
        disconnected.trySend(Unit)
        if (job == null) stop()
    }

    private suspend fun load(uuid: UUID) {
        val config = service.importedDir.resolve(uuid.toString()).resolve("config.yaml")
        awaitNativeConfigurationLoad { Clash.load(config) }
        StatusProvider.loadedProfile = uuid
        // Stored choices are restored; a profile with none gets the initial plan (and keeps it).
        val stored = LinkedHashMap(SelectionDao().querySelections(uuid).associate { it.proxy to it.selected })
        val nodes = JSONObject(Clash.airportRequest(JSONObject().put("action", "profileNodes").put("path", config.absolutePath).toString()))
        val plan = InitialNodeSelection.plan(nodes, stored)
        SelectionDao().setSelections(plan.map { Selection(uuid, it.group, it.name) })
        (plan.map { it.group to it.name } + stored.toList()).forEach { (group, name) -> Bridge.nativePatchSelector(group, name) }
        Clash.applyOverride(OverrideStore.merged(service))
        service.sendBroadcastSelf(Intents.ACTION_PROFILE_LOADED)
    }

    @Synchronized
    private fun stop() {
        // Only the TUN variant stops TUN, and the descriptor is closed before the engine itself
        // stops.
        if (openTun != null) Clash.stopTun()
        tun?.close()
        tun = null
        Clash.stop()
        StatusProvider.serviceRunning = false
        StatusProvider.loadedProfile = null
        // An empty session override clears every session value, and the engine is left with the
        // persisted overrides only.
        OverrideStore.patch(service, Clash.OverrideSlot.Session, ConfigurationOverride())
        service.sendBroadcastSelf(Intents.ACTION_CLASH_STOPPED)
    }
}
