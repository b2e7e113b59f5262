/*
 * Asks the Clash manager for the local proxy address and returns its answer unchanged.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

internal class LocalProxyAddressQuery : suspend (IClashManager) -> String? {
    override suspend fun invoke(manager: IClashManager): String? = manager.queryLocalProxyAddress()
}
