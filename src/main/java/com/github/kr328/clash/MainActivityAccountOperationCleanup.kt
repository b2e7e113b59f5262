/*
 * Cleans up after a profile operation on uuid: it deletes the profile when none existed beforehand
 * and it was never recorded, then releases it, and a release failure comes back as a failed
 * Result.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

class MainActivityAccountOperationCleanup(
    private val existing: UUID?,
    private val profileRecorded: Ref.BooleanRef,
    private val profileManager: IProfileManager,
    private val uuid: UUID,
) : suspend (CoroutineScope) -> Result<Unit> {
    override suspend fun invoke(scope: CoroutineScope): Result<Unit> {
        return runCatching {
            // A failed delete is ignored; the profile is released either way
            runCatching {
                // A recorded profile is kept even when newly created.
                if (existing == null && !profileRecorded.element) {
                    profileManager.delete(uuid)
                }
            }
            profileManager.release(uuid)
        }
    }
}
