/*
 * Returns the manager's queried local proxy address, or null when none.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

internal suspend fun IClashManager.fetchLocalProxy(): String? = queryLocalProxyAddress()
