/*
 * Creates a profile from either a URL or pending local files, writes those files under the new
 * UUID, commits the profile and makes it active. Success is accepted only after the profile
 * reports imported and a fresh active-profile query returns the new UUID. A `committed` flag, set
 * after every check passes, tells the `finally` block which cleanup to run: release the old active
 * profile, or restore it and release the new one.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.ImportDesign
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

class ImportProfile(
    private val isUrl: Boolean,
    private val design: ImportDesign,
    private val text: String,
    private val activity: ImportActivity,
    private val normalized: String?
) {
    suspend fun execute(manager: IProfileManager) {
        val previousActive = manager.queryActive()
        val type = if (isUrl) Profile.Type.Url else Profile.Type.File
        // A blank or whitespace-only name field falls back to a fixed default name.
        val requestedName = design.binding.importName.text.toString().trim().ifBlank { "手动导入配置和节点" }
        // File imports pass an empty URL.
        val url = if (isUrl) text else ""
        val profileUuid = manager.create(type, requestedName, url)
        var committed = false
        try {
            withContext(Dispatchers.IO) {
                // Pending files are written on the IO dispatcher under the new UUID, before
                // `commit` is called.
                activity.writePendingFiles(profileUuid, normalized)
            }
            manager.commit(profileUuid, null)
            val profile = manager.queryByUUID(profileUuid)
                ?: throw IllegalStateException("配置未能完成导入，请重试")
            if (!profile.imported) throw IllegalStateException("配置未能完成导入，请重试")
            manager.setActive(profile)
            // Re-queries the active profile so that a `setActive` that didn't take effect counts
            // as a failure.
            if (manager.queryActive()?.uuid != profileUuid) {
                throw IllegalStateException("配置未能启用，请重试")
            }
            committed = true
        } finally {
            // `NonCancellable` lets these cleanup calls still run when the surrounding coroutine
            // was cancelled.
            withContext(NonCancellable) {
                if (committed) {
                    // Import succeeded: release the previously active profile.
                    runCatching {
                        // Skipped when nothing was active before, or when the previous active
                        // profile already has this UUID.
                        if (previousActive != null && previousActive.uuid != profileUuid) {
                            manager.release(previousActive.uuid)
                        }
                    }.onFailure {
                        runCatching { manager.release(profileUuid) }
                    }
                } else {
                    // Import failed: restore the previous active profile and release the new one.
                    runCatching { previousActive?.let { manager.setActive(it) } }
                    runCatching { manager.release(profileUuid) }
                }
            }
        }
    }
}
