/*
 * Keeps the provider account's session as one JSON file and talks to the account API through
 * HttpURLConnection with JSON bodies. Login, refresh, profile binding and failure handling all end
 * in save, which replaces the file, drops the in-memory cache and dispatches AccountStateChanged.
 * load rereads the file only when its stamp changes. The auth token is the identity check: refresh
 * and recordProfile compare it with the stored one, so a logout or a re-login in the meantime is
 * not overwritten. Network work runs on Dispatchers.IO, and its failures surface as
 * AccountNetworkException messages.
 */
package com.github.kr328.clash.common.account

import android.content.Context
import com.github.kr328.clash.BaseActivity
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.pendingDir
import com.github.kr328.clash.util.withProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.UUID

/**
 * The provider account: the session JSON (token and account data, never the password) lives in
 * filesDir. The epoch moves on login, logout and re-bind only, never on refresh. The account API's
 * base URL comes from the system property [BASE_URL_PROPERTY].
 */
object AirportAccount {
    const val BASE_URL_PROPERTY = "clash.account.url"
    const val ua = "clash"

    private const val AUTH_FAILED = "登录状态已失效，请重新登录"

    /**
     * Holds the file path, change stamp and parsed session of the last load. A null session is
     * cached too, so a missing or signed-out file is not reparsed on every call.
     */
    @Volatile
    private var cache: Triple<String, Long, AccountSession?>? = null

    fun load(context: Context): AccountSession? {
        val file = sessionFile(context)
        // This is a cheap change marker without hashing: a file modified at 1000 ms with 24 bytes
        // gives 1000 xor 24 = 1008, and a missing file gives 0 xor 0 = 0.
        val stamp = file.lastModified() xor file.length()
        cache?.takeIf { it.first == file.path && it.second == stamp }?.let { return it.third }
        // A missing, unreadable or non-JSON file loads as null, and so does a session whose
        // authenticated flag is false.
        val session = runCatching { AccountSession(JSONObject(file.readText())) }.getOrNull()
            ?.takeIf { it.authenticated }
        cache = Triple(file.path, stamp, session)
        return session
    }

    /** Null on success, else the message to show. */
    suspend fun login(context: Context, email: String, password: String): String? = withContext(Dispatchers.IO) {
        try {
            // The first call carries no token; only a 200 with a non-blank auth field counts as
            // success.
            val (code, answer) = request("/login", null, JSONObject().put("email", email).put("password", password))
            val auth = answer.optString("auth")
            if (code != 200 || auth.isBlank()) return@withContext answer.optString("message").ifBlank { "邮箱或密码错误" }
            val (infoCode, info) = request("/account", auth, null)
            if (infoCode != 200) return@withContext info.optString("message").ifBlank { "账号资料获取失败，请稍后重试" }
            // The stored session is the account data plus the token and a fresh epoch, so every
            // successful login moves the epoch.
            save(context, info.put("auth", auth).put("epoch", nextEpoch(context)))
            null
        } catch (error: AccountNetworkException) {
            error.message
        }
    }

    /** Clears the stored session; the profiles stay. */
    fun logout(context: Context) {
        // The epoch moves before the file is removed, and clearing the cache makes the next load
        // see no session.
        nextEpoch(context)
        sessionFile(context).delete()
        cache = null
        BaseActivity.dispatch(BaseActivity.Event.AccountStateChanged)
    }

    /** Fetches the account data again; a rejected token is stored as a restriction. */
    suspend fun refresh(context: Context, session: AccountSession? = load(context)): AccountSession =
        withContext(Dispatchers.IO) {
            val auth = session?.json?.optString("auth").orEmpty()
            // Throws IllegalStateException with the sign-in message when no token is stored.
            check(auth.isNotBlank()) { "请先登录账号" }
            val (code, info) = request("/account", auth, null)
            // Works on a copy made through toString, so the caller's session object is left
            // unchanged.
            val json = JSONObject(session!!.json.toString())
            when (code) {
                200 -> {
                    json.remove("restriction")
                    // Server keys overwrite local ones. Keys kept only locally, such as auth,
                    // epoch and profile, survive unless the response carries them.
                    info.keys().forEach { json.put(it, info.get(it)) }
                }
                // A rejected token keeps the old data and adds the restriction; any other status
                // throws without saving.
                401, 403 -> json.put("restriction", AUTH_FAILED)
                else -> throw AccountNetworkException("账号接口暂不可用（$code），请稍后重试")
            }
            // A logout or another login meanwhile keeps its own state.
            if (load(context)?.json?.optString("auth") == auth) save(context, json)
            // Returned even when the save was skipped, so the caller still sees the fetched data.
            AccountSession(json)
        }

    suspend fun refreshSubscription(context: Context): UUID? {
        val session = refresh(context)
        // A restricted account throws, with the restriction text as the message.
        check(session.restriction.isBlank()) { session.restriction }
        // A blank or malformed profile field means nothing is bound yet, so null is returned and
        // nothing is updated.
        val uuid = runCatching { UUID.fromString(session.profile) }.getOrNull() ?: return null
        withProfile { update(uuid) }
        recordProfile(context, session, uuid.toString())
        return uuid
    }

    /** True when the stored account data changed. */
    suspend fun refreshSummary(context: Context): Boolean {
        val before = load(context) ?: return false
        // Network failures and a missing token thrown by refresh propagate to the caller.
        return refresh(context, before).json.toString() != before.json.toString()
    }

    fun subscription(session: AccountSession): String =
        session.json.optString("subscribe_url").ifBlank { throw IllegalStateException("账号没有可用的订阅") }

    /** The verified account data and the bound profile's config are complete on this device. */
    fun cachedAccess(context: Context): Boolean {
        val session = load(context) ?: return false
        if (!session.verified || session.profile.isBlank()) return false
        val config = context.importedDir.resolve(session.profile).resolve("config.yaml")
        val expected = session.json.optString("profile_sha256")
        // A blank recorded digest skips the hash check; otherwise the file's SHA-256 must match
        // it, so a changed config fails.
        return config.isFile && config.length() > 0 && (expected.isBlank() || sha256(config) == expected)
    }

    fun blockReason(context: Context): String = load(context)?.restriction.orEmpty()

    /** Binds [uuid] to the stored session with the digest of its config; a new binding moves the epoch. */
    fun recordProfile(context: Context, session: AccountSession, uuid: String) {
        // Only a stored session with the same token may be updated; after a logout or a different
        // login this throws.
        val stored = load(context)?.takeIf { it.json.optString("auth") == session.json.optString("auth") }
            ?: throw IllegalStateException("账号已切换或退出，请重新点击连接")
        val json = JSONObject(stored.json.toString())
        // Recording the same profile again keeps the epoch; only a new binding moves it.
        if (stored.profile != uuid) json.put("epoch", nextEpoch(context))
        val config = context.importedDir.resolve(uuid).resolve("config.yaml")
        // The digest is empty when the config does not exist yet, and cachedAccess then skips the
        // hash check.
        json.put("profile", uuid).put("profile_sha256", if (config.isFile) sha256(config) else "")
        save(context, json)
    }

    /** Marks the pending profile as the account's and gives it the subscription user agent. */
    fun prepareProfile(context: Context, uuid: UUID) {
        val dir = context.pendingDir.resolve(uuid.toString()).apply { mkdirs() }
        dir.resolve("airport-managed-profile").writeText("$uuid\n")
        dir.resolve("independent-profile").delete()
        // With ua set to "clash", this writes "clash-meta".
        dir.resolve("subscription-user-agent").writeText("$ua-meta\n")
    }

    /** The account-level reason behind a failed subscription import, or null. */
    fun applySubscriptionFailure(context: Context, message: String?, extra: Any?): String? {
        // Only messages ending in HTTP 401 or 403 mark the session restricted. Any other failure
        // just reports an existing restriction, or null when there is none.
        if (message?.endsWith("_HTTP_401") == true || message?.endsWith("_HTTP_403") == true) {
            load(context)?.let { save(context, JSONObject(it.json.toString()).put("restriction", AUTH_FAILED)) }
            return AUTH_FAILED
        }
        return blockReason(context).ifBlank { null }
    }

    private fun request(path: String, auth: String?, body: JSONObject?): Pair<Int, JSONObject> {
        // Trailing slashes are trimmed, so a base ending in "/" joined with "/login" has a single
        // slash. Without the property, no request is made.
        val base = System.getProperty(BASE_URL_PROPERTY)?.trimEnd('/')
            ?: throw AccountNetworkException("账号接口未配置")
        val connection = try {
            URL(base + path).openConnection() as HttpURLConnection
        } catch (error: IOException) {
            throw AccountNetworkException("账号接口暂不可达，请检查网络")
        }
        try {
            connection.connectTimeout = 10_000
            connection.readTimeout = 15_000
            // The token is sent as the raw Authorization value, with no scheme prefix.
            auth?.let { connection.setRequestProperty("Authorization", it) }
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val code = connection.responseCode
            // Status 400 and above reads the error stream, which may be null; in that case the
            // body becomes "".
            val text = (if (code < 400) connection.inputStream else connection.errorStream)
                ?.use { it.readBytes().decodeToString() }.orEmpty()
            // A non-JSON body becomes an empty object, so callers' optString lookups return "" and
            // their default messages apply.
            return code to (runCatching { JSONObject(text) }.getOrNull() ?: JSONObject())
        } catch (error: IOException) {
            throw AccountNetworkException("账号接口暂不可达，请检查网络")
        } finally {
            connection.disconnect()
        }
    }

    private fun save(context: Context, json: JSONObject) {
        val file = sessionFile(context)
        val text = json.toString()
        // An unchanged session returns early, without touching the cache or sending an event.
        if (file.isFile && file.readText() == text) return
        // The new text goes to a sibling file that is then renamed over the session file, rather
        // than the session file being rewritten in place.
        val temporary = File(file.path + ".tmp")
        temporary.writeText(text)
        temporary.renameTo(file)
        cache = null
        BaseActivity.dispatch(BaseActivity.Event.AccountStateChanged)
    }

    private fun nextEpoch(context: Context): Long {
        val file = context.filesDir.resolve("account-epoch")
        // A missing or non-numeric file counts as 0, so the first epoch is 1.
        val epoch = (runCatching { file.readText().trim().toLong() }.getOrNull() ?: 0L) + 1
        file.writeText("$epoch\n")
        return epoch
    }

    private fun sessionFile(context: Context) = context.filesDir.resolve("account-session.json")

    /**
     * Reads the whole file into memory and returns 64 lowercase hex characters.
     */
    private fun sha256(file: File): String =
        MessageDigest.getInstance("SHA-256").digest(file.readBytes()).joinToString("") { "%02x".format(it) }
}
