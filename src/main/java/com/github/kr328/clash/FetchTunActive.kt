/*
 * Suspends and reports whether the manager says TUN is active.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

internal suspend fun IClashManager.fetchTunActive(): Boolean = queryTunActive()
