/*
 * Stand-in for the provider's account server and its subscription server (a sign-in service the
 * project cannot reach). Our own minimal contract, one JDK HttpServer on the loopback address:
 *   POST /login {email, password}      -> {auth} | 401 {message}
 *   GET  /account (Authorization: auth) -> the AccountSession keys | 401 {message}
 *   GET  /sub/<token>                  -> profile YAML + "subscription-userinfo" usage header
 * By default the account is unpaid (its plan expired), so the app's expiry checks stay in force;
 * only test code sets [StandInServer.paid].
 */
package com.github.kr328.clash.stub.server

import com.github.kr328.clash.common.account.AirportAccount
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class StandInServer private constructor(private val server: HttpServer) {
    private val host = server.address.address.hostAddress
    private val tokens = ConcurrentHashMap.newKeySet<String>()

    val baseUrl = "http://$host:${server.address.port}"
    val subscriptionToken: String = UUID.randomUUID().toString().replace("-", "")

    /** Only test code sets this: a paid plan runs 30 days from now, an unpaid one ended a day ago. */
    @Volatile
    var paid = false

    /** Traffic the account has used, in bytes. */
    @Volatile
    var upload = 0L

    @Volatile
    var download = 0L

    fun subscriptionUrl(token: String = subscriptionToken) = "$baseUrl/sub/$token"

    fun stop() = server.stop(0)

    private fun expiredAt() = System.currentTimeMillis() / 1000 + if (paid) 30 * DAY else -DAY

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        when {
            path == "/login" && exchange.requestMethod == "POST" -> {
                val body = runCatching { JSONObject(exchange.requestBody.readBytes().decodeToString()) }.getOrNull()
                if (body?.optString("email") == EMAIL && body.optString("password") == PASSWORD) {
                    val token = UUID.randomUUID().toString()
                    tokens += token
                    reply(exchange, 200, JSONObject().put("auth", token).toString())
                } else {
                    reply(exchange, 401, JSONObject().put("message", "邮箱或密码错误").toString())
                }
            }
            path == "/account" -> {
                if (exchange.requestHeaders.getFirst("Authorization") !in tokens) {
                    reply(exchange, 401, JSONObject().put("message", "登录状态已失效").toString())
                    return
                }
                val account = JSONObject()
                    .put("email", EMAIL)
                    .put("plan_name", if (paid) "月付套餐" else "未购买套餐")
                    .put("expired_at", expiredAt())
                    .put("u", upload)
                    .put("d", download)
                    .put("transfer_enable", QUOTA)
                    .put("eligibility_verified", true)
                    .put("permanent_verified", false)
                    .put("subscribe_url", subscriptionUrl() + "?flag=meta")
                reply(exchange, 200, account.toString())
            }
            path == "/sub/$subscriptionToken" -> {
                exchange.responseHeaders.add(
                    "subscription-userinfo",
                    "upload=$upload; download=$download; total=$QUOTA; expire=${expiredAt()}",
                )
                reply(exchange, 200, profile())
            }
            else -> reply(exchange, 404, JSONObject().put("message", "not found").toString())
        }
    }

    // Nodes point at loopback ports: this server's own (reachable) and a closed one.
    private fun profile(): String {
        val open = server.address.port
        return """
            |mixed-port: 54321
            |mode: rule
            |proxies:
            |  - {name: "节点 A", type: ss, server: $host, port: $open, cipher: aes-128-gcm, password: "$subscriptionToken"}
            |  - {name: "节点 B", type: trojan, server: $host, port: $open, password: "$subscriptionToken"}
            |  - {name: "节点 C", type: ss, server: $host, port: 1, cipher: aes-128-gcm, password: "$subscriptionToken"}
            |proxy-groups:
            |  - {name: "节点选择", type: select, proxies: ["节点 A", "节点 B", "节点 C", "自动选择"]}
            |  - {name: "自动选择", type: url-test, proxies: ["节点 A", "节点 B"], url: "$baseUrl/", interval: 300}
            |rules:
            |  - MATCH,节点选择
            |""".trimMargin()
    }

    private fun reply(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val EMAIL = "user@example.com"
        const val PASSWORD = "secret-password"
        private const val DAY = 24 * 3600L
        private const val QUOTA = 100L * 1024 * 1024 * 1024

        /** Starts on the loopback address and points the app's account setting at it. */
        fun start(): StandInServer {
            val address = InetSocketAddress(InetAddress.getLoopbackAddress(), 0)
            val server = HttpServer.create(address, 0)
            val standIn = StandInServer(server)
            server.createContext("/") { exchange ->
                try {
                    standIn.handle(exchange)
                } finally {
                    exchange.close()
                }
            }
            server.start()
            System.setProperty(AirportAccount.BASE_URL_PROPERTY, standIn.baseUrl)
            return standIn
        }
    }
}
