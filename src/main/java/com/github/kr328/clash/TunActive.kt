/*
 * Forwards the Clash manager's queryTunActive result without any change.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

internal suspend fun IClashManager.tunActive() = queryTunActive()
