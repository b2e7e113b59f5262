/*
 * apply runs in order. It reads the pending row, downloads Url profiles (writing config.yaml and
 * the usage counters) and rejects a missing or empty config. It then has the engine list the
 * config's nodes as a check, moves the folder into importedDir, swaps the database rows, and
 * broadcasts if the profile is active. The optional callback hears "download" and then "verify" as
 * progress. Every check comes before the folder move, so a failure there leaves the imported
 * profile and both rows untouched.
 */
package com.github.kr328.clash.service

import android.content.Context
import com.github.kr328.clash.common.account.AirportAccount
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.service.data.Imported
import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.data.PendingDao
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.model.SubscriptionUserAgent
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.pendingDir
import com.github.kr328.clash.service.util.sendBroadcastSelf
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/**
 * Turns a pending profile (`pending/<uuid>/`) into the imported one (`imported/<uuid>/`). Failures
 * carry an `AIRPORT_…` code and never the subscription link.
 */
object ProfileProcessor {
    suspend fun active(context: Context, uuid: UUID) {
        ServiceStore(context).activeProfile = uuid
        context.sendBroadcastSelf(Intents.ACTION_PROFILE_CHANGED)
    }

    fun apply(context: Context, uuid: UUID, callback: ((String) -> Unit)?) {
        val pending = PendingDao().queryByUUID(uuid) ?: throw IllegalStateException("AIRPORT_PROFILE_NOT_FOUND")
        // The folder is created so that a File profile with no folder reaches the empty-config
        // check.
        val dir = context.pendingDir.resolve(uuid.toString()).apply { mkdirs() }
        var imported = pending
        if (pending.type == Profile.Type.Url) {
            callback?.invoke("download")
            // For File profiles, imported stays equal to the pending row, so its stored usage
            // counters are kept.
            imported = download(context, pending, dir)
        }
        val config = dir.resolve("config.yaml")
        if (!config.isFile || config.length() == 0L) throw IllegalStateException("AIRPORT_EMPTY_CONFIG")
        callback?.invoke("verify")
        val check = runCatching { JSONObject(Clash.airportRequest(JSONObject().put("action", "profileNodes").put("path", config.absolutePath).toString())) }.getOrNull()
        // A thrown request, an answer that is not JSON, and a non-blank "error" field all end as
        // AIRPORT_INVALID_CONFIG.
        if (check == null || check.optString("error").isNotBlank()) throw IllegalStateException("AIRPORT_INVALID_CONFIG")
        // The pending folder (config and marker files) becomes the imported one as a whole.
        val target = context.importedDir.resolve(uuid.toString())
        // The old imported folder is removed first, because renameTo onto an existing directory
        // generally fails. The copy-then-delete path covers a rename that still fails.
        target.deleteRecursively()
        context.importedDir.mkdirs()
        if (!dir.renameTo(target)) {
            dir.copyRecursively(target, true)
            dir.deleteRecursively()
        }
        // The imported row is upserted, so a re-committed profile keeps its original creation time
        // and list position.
        ImportedDao().insert(imported)
        PendingDao().remove(uuid)
        if (ServiceStore(context).activeProfile == uuid) {
            context.sendBroadcastSelf(Intents.ACTION_PROFILE_CHANGED)
        }
    }

    private fun download(context: Context, profile: Imported, dir: File): Imported {
        // A non-blank subscription-user-agent file in the draft folder takes precedence over the
        // stored setting.
        val agent = dir.resolve("subscription-user-agent").takeIf { it.isFile }?.readText()?.trim()?.takeIf { it.isNotEmpty() }
            ?: when (ServiceStore(context).subscriptionUserAgent) {
                SubscriptionUserAgent.PangZi -> AirportAccount.ua + "-meta"
            }
        // Only http and https are allowed. A malformed source or any other scheme gives
        // AIRPORT_INVALID_URL, and the link itself is not included.
        val url = runCatching { URL(profile.source) }.getOrNull()?.takeIf { it.protocol == "http" || it.protocol == "https" }
            ?: throw IllegalStateException("AIRPORT_INVALID_URL")
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            connection.setRequestProperty("User-Agent", agent)
            val code = try {
                connection.responseCode
            } catch (e: IOException) {
                throw IllegalStateException("AIRPORT_NETWORK", e)
            }
            // For example, a 404 response becomes AIRPORT_NETWORK_HTTP_404.
            if (code !in 200..299) throw IllegalStateException("AIRPORT_NETWORK_HTTP_$code")
            try {
                // Failures opening the stream, reading it or writing the file are all
                // IOExceptions, so all of them map to AIRPORT_NETWORK.
                connection.inputStream.use { input -> dir.resolve("config.yaml").outputStream().use { input.copyTo(it) } }
            } catch (e: IOException) {
                throw IllegalStateException("AIRPORT_NETWORK", e)
            }
            // "upload=…; download=…; total=…; expire=<seconds>"; a missing header leaves them at 0.
            val usage = connection.getHeaderField("subscription-userinfo").orEmpty().split(';').mapNotNull { part ->
                part.split('=', limit = 2).takeIf { it.size == 2 }?.let { it[0].trim().lowercase() to (it[1].trim().toLongOrNull() ?: 0L) }
            }.toMap()
            // Trace: "upload=10; Download=20; total=x; expire=5" gives upload 10 and download 20
            // (keys are lowercased), total 0 (not a number) and expire 5000 ms. A part without '='
            // is skipped.
            return profile.copy(
                upload = usage["upload"] ?: 0L,
                download = usage["download"] ?: 0L,
                total = usage["total"] ?: 0L,
                expire = (usage["expire"] ?: 0L) * 1000,
            )
        } finally {
            // Runs on every path, including the thrown error codes.
            connection.disconnect()
        }
    }
}
