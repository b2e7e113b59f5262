/*
 * Wraps an account JSON object and recomputes every status and display value from it on each read,
 * with nothing cached. number() is the shared gate: missing, null, non-integer or negative values
 * count as absent. restriction feeds permanent, ready and both summaries, so its order of checks
 * decides which message wins. dashboardSummary takes its expiry line from summary() instead of
 * formatting the date again.
 */
package com.github.kr328.clash.common.account

import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AccountSession(
    @JvmField val json: JSONObject
) {
    val authenticated: Boolean
        get() = json.optString("auth").isNotBlank()

    val email: String
        get() = json.optString("email")

    val profile: String
        get() = json.optString("profile")

    /**
     * Needs a usable expiry: a non-negative integer expired_at, or the permanent case where the
     * key is present but JSON null; a missing key never verifies.
     */
    val verified: Boolean
        get() = json.optBoolean("eligibility_verified") &&
            trafficComplete &&
            (number("expired_at") != null || permanent)

    val ready: Boolean
        get() = authenticated && verified && restriction.isEmpty() && profile.isNotEmpty()

    val restriction: String
        get() {
            // An explicit restriction equal to the fixed session message or containing the given
            // marker wins over expiry; other explicit text applies only to unexpired accounts.
            // Missing keys read as 0, which skips the expiry and quota checks.
            val now = System.currentTimeMillis() / 1000
            val expiredAt = json.optLong("expired_at")
            val u = json.optLong("u")
            val d = json.optLong("d")
            val transferEnable = json.optLong("transfer_enable")
            val explicit = json.optString("restriction")
            if (explicit == "登录状态已失效，请重新登录" || explicit.contains("停用")) return explicit
            if (expiredAt > 0 && expiredAt <= now) return "账号已到期，请打开官网商店购买或续费套餐"
            if (explicit.isNotEmpty()) return explicit
            // Quota 100, u 30, d 70: 70 >= 100 - 30, so the traffic message is returned.
            if (transferEnable > 0 && (u >= transferEnable || d >= transferEnable - u)) {
                return "账号流量已用完，请打开官网商店购买流量套餐"
            }
            return ""
        }

    val permanent: Boolean
        get() =
            authenticated &&
                json.optBoolean("eligibility_verified") &&
                json.optBoolean("permanent_verified") &&
                json.has("expired_at") &&
                json.isNull("expired_at") &&
                trafficComplete &&
                restriction.isEmpty()

    val trafficComplete: Boolean
        get() = listOf("u", "d", "transfer_enable").all { number(it) != null }

    fun summary(): String {
        val expiry =
            if (permanent) {
                "长期有效"
            } else {
                // An expired_at of 0 counts as long-term unless restriction mentions expiry.
                number("expired_at")?.let { timestamp ->
                    if (timestamp > 0) {
                        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                            .format(Date(timestamp * 1000))
                    } else if (restriction.contains("到期")) {
                        "已到期，具体时间待验证"
                    } else {
                        "长期有效"
                    }
                } ?: if (restriction.contains("到期")) {
                    "已到期，具体时间待验证"
                } else {
                    "待验证"
                }
            }
        val mode = if (authenticated) "身份已验证" else "续费模式 · 身份待验证"
        val plan = json.optString("plan_name")
        val used =
            number("u")?.let { upload ->
                number("d")?.let { download ->
                    String.format(
                        Locale.getDefault(),
                        "%.2f GB",
                        (upload + download) / BYTES_PER_GIB,
                    )
                }
            } ?: "暂无资料"
        val total =
            number("transfer_enable")?.let {
                // A zero quota means unlimited unless restriction names traffic.
                if (it == 0L && restriction.contains("流量")) {
                    "已耗尽，额度待验证"
                } else if (it == 0L) {
                    "不限"
                } else {
                    String.format(Locale.getDefault(), "%.2f GB", it / BYTES_PER_GIB)
                }
            } ?: if (restriction.contains("流量")) "已耗尽，额度待验证" else "暂无资料"
        // Blank entries, such as an empty email or restriction, are dropped before joining.
        return listOf(
                email,
                mode,
                "套餐：${plan.ifBlank { "暂无套餐资料" }}",
                "已用：$used / $total",
                "到期：$expiry",
                restriction,
            )
            .filter { it.isNotBlank() }
            .joinToString("\n")
    }

    fun dashboardSummary(): String {
        val used = number("u")?.let { upload -> number("d")?.let { download -> upload.toDouble() + download } }
        val total = number("transfer_enable")

        fun size(value: Long): String =
            String.format(
                Locale.getDefault(),
                "%.2f GB",
                Math.max(value, 0L) / BYTES_PER_GIB,
            )

        val totalValue = total?.toDouble()
        // Summing as Double avoids Long overflow; the cap keeps toLong in range.
        val usedText = used?.let { size(it.coerceAtMost(Long.MAX_VALUE.toDouble()).toLong()) } ?: "待验证"
        val totalText =
            total?.let {
                if (it == 0L && !restriction.contains("流量")) {
                    "不限"
                } else {
                    size(it)
                }
            }
                ?: "待验证"
        val remainingText =
            if (totalValue == null || used == null) {
                "待验证"
            } else if (total == 0L && !restriction.contains("流量")) {
                "不限"
            } else {
                // Clamped at zero: total 10 GiB with 12 GiB used prints 0.00 GB.
                size((totalValue - used).coerceAtLeast(0.0).toLong())
            }
        val expiry =
            summary().lines().firstOrNull { it.startsWith("到期：") } ?: "到期：待验证"
        return listOf(
            expiry,
            "剩余流量：$remainingText",
            "已用流量：$usedText    总流量：$totalText",
        ).joinToString("\n")
    }

    /**
     * "12" gives 12, while 1.5, "-5" or true give null.
     */
    fun number(name: String): Long? =
        json.takeIf { it.has(name) && !it.isNull(name) }?.opt(name)?.toString()?.toLongOrNull()?.takeIf { it >= 0 }

    companion object {
        private const val BYTES_PER_GIB = 1024.0 * 1024.0 * 1024.0
    }
}
