/*
 * Returns the Clash manager's local proxy address exactly as queried.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

internal suspend fun IClashManager.localProxyAddress() = queryLocalProxyAddress()
