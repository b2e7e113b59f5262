/*
 * Looks up the active profile and yields its UUID, or null when no profile is active.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager

import java.util.UUID

internal class ActiveProfileUuid : suspend (IProfileManager) -> UUID? {
    override suspend fun invoke(manager: IProfileManager): UUID? = manager.queryActive()?.uuid
}
