/*
 * Builds a JSON support request and sends it through the manager, returning whatever reply the
 * airport request gives back.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

import org.json.JSONObject

internal class SupportRequest : suspend (IClashManager) -> String {
    override suspend fun invoke(manager: IClashManager): String {
        val req = JSONObject()
            .put("action", "support")
            .put("brand", "example")
            .toString()
        return manager.airportRequest(req)
    }
}
