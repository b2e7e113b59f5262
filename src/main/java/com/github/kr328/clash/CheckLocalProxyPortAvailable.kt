package com.github.kr328.clash

import java.io.IOException
import java.net.InetSocketAddress
import java.net.ServerSocket

// Fails when the local proxy port is already taken by another program
internal fun checkLocalProxyPortAvailable() {
    try {
        // use closes the socket at once, so this check never leaves port 54321 bound.
        ServerSocket().use { socket ->
            socket.bind(InetSocketAddress("127.0.0.1", 54321))
        }
    } catch (e: IOException) {
        throw IllegalStateException("本机端口 54321 被占用，请关闭占用此端口的程序后重试")
    }
}
