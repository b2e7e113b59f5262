/*
 * Releases the given profile by its UUID through the manager, wrapping any thrown exception in a
 * failed Result instead of letting it propagate.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager

import kotlinx.coroutines.CoroutineScope

internal class ReleaseActiveProfile(
    private val manager: IProfileManager,
    private val active: Profile,
) : suspend (CoroutineScope) -> Result<Unit> {
    override suspend fun invoke(scope: CoroutineScope): Result<Unit> = runCatching {
        manager.release(active.uuid)
    }
}
