/*
 * Re-applies a profile's fields, commits it and requires it to come back imported. The release
 * step runs afterward whether this succeeds or throws.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal suspend fun refreshNodesPatch(manager: IProfileManager, profile: Profile) {
    try {
        manager.patch(profile.uuid, profile.name, profile.source, profile.interval, profile.ageSecretKey)
        manager.commit(profile.uuid, null)
        val refreshed = manager.queryByUUID(profile.uuid)
        // A missing profile, or one not marked imported after the commit, counts as a failed
        // update.
        if (refreshed == null || !refreshed.imported)
            throw IllegalStateException("当前订阅未能完成更新")
    } finally {
        withContext(NonCancellable, ReleaseActiveProfile(manager, profile))
    }
}
