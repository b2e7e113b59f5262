/*
 * Asks the Clash manager for the local proxy address and returns its answer unchanged.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

private class LocalProxyAddressQuery : suspend (IClashManager) -> Any? {
    override suspend fun invoke(manager: IClashManager): Any? = manager.queryLocalProxyAddress()
}
