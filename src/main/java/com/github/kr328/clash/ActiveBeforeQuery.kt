/*
 * Returns the active profile's UUID as text, or null when none is active.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager

class ActiveBeforeQuery : suspend (IProfileManager) -> String? {

    override suspend fun invoke(manager: IProfileManager): String? {
        return manager.queryActive()?.uuid?.toString()
    }
}
