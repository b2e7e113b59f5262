/*
 * Both slots are read and written under the object's lock. Each patch merges the two slots again
 * and passes the result to Clash.applyOverride, so after a patch the engine matches what is
 * stored. The session slot lives only in memory, and ClashRuntime resets it when it stops.
 */
package com.github.kr328.clash.service

import android.content.Context
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ConfigurationOverride
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * Persist lives on disk; Session lives in memory and is cleared when the service stops. The engine
 * gets Persist with the Session's set fields on top.
 */
internal object OverrideStore {
    private val json = Clash.ConfigurationOverrideJson
    private var session = ConfigurationOverride()

    @Synchronized
    fun query(context: Context, slot: Clash.OverrideSlot): ConfigurationOverride = when (slot) {
        // A missing file reads as an empty override. Unreadable contents throw from the decoder.
        Clash.OverrideSlot.Persist -> file(context).takeIf { it.isFile }?.let { json.decodeFromString(ConfigurationOverride.serializer(), it.readText()) }
            ?: ConfigurationOverride()
        // Encoding and then decoding gives the caller its own copy of the session object.
        Clash.OverrideSlot.Session -> json.decodeFromString(ConfigurationOverride.serializer(), json.encodeToString(ConfigurationOverride.serializer(), session))
    }

    @Synchronized
    fun patch(context: Context, slot: Clash.OverrideSlot, override: ConfigurationOverride) {
        when (slot) {
            Clash.OverrideSlot.Persist -> file(context).writeText(json.encodeToString(ConfigurationOverride.serializer(), override))
            Clash.OverrideSlot.Session -> session = override
        }
        Clash.applyOverride(merged(context))
    }

    @Synchronized
    fun merged(context: Context): ConfigurationOverride {
        val persist = json.encodeToJsonElement(ConfigurationOverride.serializer(), query(context, Clash.OverrideSlot.Persist)).jsonObject
        // Dropping JsonNull means only the fields the session actually sets replace persisted
        // ones, and on the map + the right side wins. For example, persist {a: 1, b: 2} with
        // session {a: 3, b: null} merges to {a: 3, b: 2}.
        val current = json.encodeToJsonElement(ConfigurationOverride.serializer(), session).jsonObject.filterValues { it != JsonNull }
        return json.decodeFromJsonElement(ConfigurationOverride.serializer(), JsonObject(persist + current))
    }

    private fun file(context: Context) = context.filesDir.resolve("override.json")
}
