/*
 * Rolls back an unsaved profile by deleting it and reactivating the previous profile, ignoring
 * failures, then always releases the UUID and returns only the release's result.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import java.util.UUID
import kotlin.jvm.internal.Ref

internal suspend fun restoreProfileState(
    manager: IProfileManager,
    uuid: UUID,
    previous: Profile?,
    saved: Ref.BooleanRef,
): Result<Unit> {
    if (!saved.element) {
        runCatching { manager.delete(uuid) }
        previous?.let { profile -> runCatching { manager.setActive(profile) } }
    }
    return runCatching { manager.release(uuid) }
}
