/*
 * Builds export file names and decides whether an imported profile may be used, returning a blank
 * string when it may and a message when it may not. A profile directory is classed as
 * account-managed or independent by marker files, and managed() writes that decision to disk as a
 * side effect. blockReason relies on managed() and on the stored account session. install checks
 * the session, runs the caller's fetch or import, and then runs both selection callbacks without
 * interruption.
 */
package com.github.kr328.clash.common.account

import android.content.Context
import java.io.File
import java.net.URI
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

object ExportName {
    /**
     * The name has minute precision in a fixed zone with Locale.ROOT digits, so two exports made
     * in the same minute get the same name.
     */
    fun yaml(date: Date = Date()): String = "pz-" + SimpleDateFormat("MMddHHmm", Locale.ROOT).apply {
        timeZone = TimeZone.getTimeZone("Asia/Shanghai")
    }.format(date) + ".yaml"

    /**
     * Checks run in order: a missing or empty config.yaml, then expiry and quota from the
     * arguments for unmanaged profiles, then the account session state for managed ones.
     */
    fun blockReason(
        context: Context,
        uuid: String,
        subscriptionUrl: String? = null,
        expiresAt: Long = 0,
        upload: Long = 0,
        download: Long = 0,
        total: Long = 0,
    ): String {
        val configuration = directory(context, uuid)?.resolve("config.yaml")
        if (configuration?.isFile != true || configuration.length() == 0L) {
            return "\u8bf7\u5148\u5bfc\u5165\u5e76\u9009\u62e9\u6709\u6548\u914d\u7f6e"
        }
        val managed = managed(context, uuid, subscriptionUrl)
        if (!managed) {
            // An expiresAt of zero or less means no expiry. For quota, total 100, upload 60 and
            // download 40 gives 40 >= 100 - 60, so the profile is blocked.
            return if (expiresAt > 0 && expiresAt <= System.currentTimeMillis()) {
                "\u5f53\u524d\u8ba2\u9605\u5df2\u5230\u671f\uff0c\u8bf7\u66f4\u65b0\u6216\u7eed\u8d39\u8ba2\u9605"
            } else {
                // Compared without summing so large counters cannot overflow
                if (total > 0 && (upload.coerceAtLeast(0) >= total ||
                        download.coerceAtLeast(0) >= total - upload.coerceAtLeast(0))
                ) {
                    "\u5f53\u524d\u8ba2\u9605\u6d41\u91cf\u5df2\u7528\u5b8c\uff0c\u8bf7\u66f4\u65b0\u6216\u7eed\u8d39\u8ba2\u9605"
                } else ""
            }
        }
        val session = AirportAccount.load(context)
        val profile = session?.profile
        val accountBlock = AirportAccount.blockReason(context)
        val accountReady = AirportAccount.cachedAccess(context)
        // A missing bound profile is reported before a mismatch, and both are reported before any
        // account-level block or cache check.
        return when {
            profile == null -> "\u8be5\u914d\u7f6e\u7531\u8d26\u53f7\u6258\u7ba1\uff0c\u8bf7\u5148\u767b\u5f55\u539f\u8d26\u53f7"
            profile != uuid -> {
                "\u8be5\u914d\u7f6e\u7531\u8d26\u53f7\u6258\u7ba1\uff0c\u8bf7\u5728\u8d26\u53f7\u4e2d\u5237\u65b0\u8ba2\u9605\u540e\u4f7f\u7528\u539f\u914d\u7f6e"
            }
            accountBlock.isNotBlank() -> accountBlock
            !accountReady -> "\u8ba2\u9605\u7f13\u5b58\u4e0d\u5b8c\u6574\uff0c\u8bf7\u5728\u8d26\u53f7\u4e2d\u5237\u65b0\u8ba2\u9605"
            else -> ""
        }
    }

    suspend fun install(
        session: AccountSession,
        fetchOrImport: suspend () -> UUID,
        selectAccount: suspend (UUID) -> Unit,
        selectSubscription: suspend (AccountSession) -> Unit,
    ) {
        // These checks run before fetchOrImport, so a restricted or unverified session fetches
        // nothing.
        if (session.restriction.isNotBlank()) throw IllegalStateException(session.restriction)
        if (!session.authenticated || !session.verified) {
            throw IllegalStateException("\u8d26\u53f7\u8d44\u6599\u5c1a\u672a\u5b8c\u6574\u9a8c\u8bc1\uff0c\u8bf7\u5728\u6211\u7684\u8d26\u53f7\u4e2d\u5237\u65b0\u8ba2\u9605\u91cd\u8bd5")
        }
        val id = fetchOrImport()
        // Cancellation during the fetch stops the call here. Once selection starts, NonCancellable
        // keeps the account from being selected while its subscription is left unselected.
        currentCoroutineContext().ensureActive()
        withContext(NonCancellable) {
            selectAccount(id)
            selectSubscription(session)
        }
    }

    fun managed(context: Context, uuid: String, subscriptionUrl: String?): Boolean {
        val directory = directory(context, uuid) ?: return false
        val markerFile = directory.resolve("airport-managed-profile")
        val session = AirportAccount.load(context)
        if (markerFile.exists()) return true
        if (uuid == session?.profile) {
            markManaged(directory, uuid)
            return true
        }
        // The independent marker stops further checks, so neither subscription matching nor
        // content matching is tried.
        if (directory.resolve("independent-profile").exists()) return false
        // Any failure to read the account subscription counts as having no subscription.
        val accountSubscription = try {
            session?.let(AirportAccount::subscription).orEmpty()
        } catch (_: Throwable) {
            ""
        }
        val sameSubscription = subscriptionUrl?.isNotBlank() == true &&
            accountSubscription.isNotBlank() &&
            subscriptionKey(subscriptionUrl) == subscriptionKey(accountSubscription)
        // The digest is lowercase hex, so the stored hash must match in that case.
        val managedByContent = session?.json?.optString("profile_sha256").orEmpty().let { expected ->
            expected.isNotBlank() && try {
                val file = directory.resolve("config.yaml")
                file.isFile && MessageDigest.getInstance("SHA-256")
                    .digest(file.readBytes())
                    .joinToString("") { "%02x".format(it) } == expected
            } catch (_: Throwable) {
                false
            }
        }
        val bound = session?.profile
        // The result is true when a session has a non-blank bound profile and this uuid equals it,
        // the subscription keys match, or the config hash matches.
        val managed = markerFile.exists() ||
            (!bound.isNullOrBlank() && uuid == bound) ||
            (!bound.isNullOrBlank() && (uuid == bound || sameSubscription || managedByContent))
        if (managed &&
            !markerFile.exists() &&
            session != null &&
            !bound.isNullOrBlank()
        ) {
            // The marker records the bound profile's uuid, not the uuid of this directory.
            markManaged(directory, bound)
        } else if (!managed && subscriptionUrl != null && directory.resolve("config.yaml").isFile) {
            if (directory.resolve("airport-managed-profile").exists()) {
                throw IllegalStateException("\u8d26\u53f7\u6258\u7ba1\u914d\u7f6e\u4e0d\u80fd\u53d8\u66f4\u4e3a\u72ec\u7acb\u914d\u7f6e")
            }
            directory.resolve("independent-profile")
                .writeText("1\n")
        }
        return managed
    }

    private fun markManaged(directory: File, uuid: String) {
        // A uuid that is not in canonical lowercase form fails require with
        // IllegalArgumentException, so no marker is written for it.
        require(UUID.fromString(uuid).toString() == uuid)
        directory.resolve("airport-managed-profile")
            .writeText("$uuid\n")
        directory.resolve("independent-profile").delete()
    }

    private fun subscriptionKey(url: String): String = try {
        val uri = URI(url)
        val query = uri.rawQuery.orEmpty().split('&')
            .filterNot { it.substringBefore('=').lowercase(Locale.ROOT) in setOf("flag", "types", "client", "platform") }
            .map { URLDecoder.decode(it, "UTF-8") }
            .sorted()
            .joinToString("&")
        "${uri.scheme?.lowercase(Locale.ROOT)}://${uri.rawAuthority?.lowercase(Locale.ROOT)}${uri.rawPath}?$query"
    } catch (_: Throwable) {
        url
    }

    /**
     * The uuid is canonicalised before it is used as a path segment. An unparsable uuid yields
     * null, which callers treat as no config and not managed.
     */
    private fun directory(context: Context, uuid: String): File? = try {
        context.filesDir.resolve("imported").resolve(UUID.fromString(uuid).toString())
    } catch (_: Throwable) {
        null
    }
}
