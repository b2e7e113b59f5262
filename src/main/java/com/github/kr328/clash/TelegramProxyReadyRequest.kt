/*
 * Sends a fixed JSON action through the manager's airport request and returns the reply as is.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

private class TelegramProxyReadyRequest : suspend (IClashManager) -> Any? {
    override suspend fun invoke(manager: IClashManager): Any? =
        manager.airportRequest("{\"action\":\"telegramProxyReady\"}")
}
