/*
 * Sends a JSON request with action verifyLocalProxy through airportRequest.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

internal suspend fun IClashManager.verifyLocalProxy() =
    airportRequest("{\"action\":\"verifyLocalProxy\"}")
