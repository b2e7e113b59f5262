/*
 * Sends a fixed JSON action through the manager's airport request and returns the reply as is.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

internal class TelegramProxyReadyRequest : suspend (IClashManager) -> String {
    override suspend fun invoke(manager: IClashManager): String =
        manager.airportRequest("{\"action\":\"telegramProxyReady\"}")
}
