/*
 * Returns the active profile's UUID, or null when queryActive reports no active profile.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager

import java.util.UUID

internal class ActiveProfileUuidAfter : suspend (IProfileManager) -> UUID? {
    override suspend fun invoke(manager: IProfileManager): UUID? = manager.queryActive()?.uuid
}
