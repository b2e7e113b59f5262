/*
 * Exposes the native engine in Bridge as Kotlin calls. Queries come back as JSON strings that are
 * decoded into model classes, and commands pass straight through. load and subscribeLogcat adapt
 * native results into coroutine types. The object keeps no state of its own apart from the JSON
 * configuration used for overrides.
 */
package com.github.kr328.clash.core

import com.github.kr328.clash.core.bridge.Bridge
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.LogMessage
import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.io.File

object Clash {
    enum class OverrideSlot { Persist, Session }

    @JvmField
    val ConfigurationOverrideJson = Json {
        ignoreUnknownKeys = true
    }

    /**
     * 查询代理组信息
     * @param groupName 代理组名称
     * @return ProxyGroup 代理组信息，查询失败时返回名为 "Unknown" 的空代理组
     */
    fun queryGroup(groupName: String, sort: ProxySort): ProxyGroup {
        val groupJson = Bridge.nativeQueryGroup(groupName, sort.name)

        // A null result from the native query means the lookup failed, so a placeholder group with
        // no proxies is returned instead of throwing.
        if (groupJson != null) {
            return Json.decodeFromString(ProxyGroup.serializer(), groupJson)
        }

        return ProxyGroup("Unknown", emptyList(), "")
    }

    /**
     * 查询当前隧道状态
     * @return TunnelState 隧道状态
     */
    fun queryTunnelState(): TunnelState {
        val tunnelStateJson = Bridge.nativeQueryTunnelState()
        return Json.decodeFromString(TunnelState.serializer(), tunnelStateJson)
    }

    /**
     * Parses the profile into the engine; the result completes exceptionally with the engine's error.
     */
    fun load(path: File): CompletableDeferred<Unit> {
        // The deferred is already completed when it is returned, because nativeLoad runs
        // synchronously. A non-null string is the engine's error message, and it is wrapped in an
        // IllegalArgumentException.
        val result = CompletableDeferred<Unit>()
        val error = Bridge.nativeLoad(path.absolutePath)
        if (error == null) result.complete(Unit) else result.completeExceptionally(IllegalArgumentException(error))
        return result
    }

    fun start() = Bridge.nativeStart()

    fun stop() = Bridge.nativeStop()

    fun startTun(fd: Int) = Bridge.nativeStartTun(fd)

    fun stopTun() = Bridge.nativeStopTun()

    fun queryTunActive(): Boolean = Bridge.nativeQueryTunActive()

    fun applyOverride(override: ConfigurationOverride) =
        Bridge.nativeApplyOverride(ConfigurationOverrideJson.encodeToString(ConfigurationOverride.serializer(), override))

    fun queryLocalProxyAddress(): String? = Bridge.nativeQueryLocalProxyAddress()

    fun queryTrafficTotal(): Long = Bridge.nativeQueryTrafficTotal()

    fun queryProviders(): List<Provider> =
        Json.decodeFromString(ListSerializer(Provider.serializer()), Bridge.nativeQueryProviders())

    /**
     * Moves the native call onto Dispatchers.IO, so callers on the main dispatcher are not held
     * while it runs.
     */
    suspend fun healthCheck(group: String) = withContext(Dispatchers.IO) { Bridge.nativeHealthCheck(group) }

    fun airportRequest(request: String): String = Bridge.nativeAirportRequest(request)

    /** Each call is a new subscription to the engine's log lines; cancelling the channel ends it. */
    fun subscribeLogcat(): ReceiveChannel<LogMessage> {
        // An unlimited buffer lets trySend from the native callback succeed for as long as the
        // channel is open.
        val channel = Channel<LogMessage>(Channel.UNLIMITED)
        val listener: (String) -> Unit = { channel.trySend(Json.decodeFromString(LogMessage.serializer(), it)) }
        Bridge.nativeSubscribeLogcat(listener)
        // The same listener instance is passed to unsubscribe, so closing or cancelling the
        // channel detaches exactly this subscription.
        channel.invokeOnClose { Bridge.nativeUnsubscribeLogcat(listener) }
        return channel
    }
}
