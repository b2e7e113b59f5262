/*
 * Profile edits happen in a pending copy, which is a PendingDao row plus pendingDir/<uuid>. That
 * copy becomes the imported profile only when commit hands it to ProfileProcessor.apply. release
 * drops the draft, while delete removes both copies, the profile's node selections and its
 * folders. Lookups prefer the pending record, and Profile.imported says whether an imported row
 * exists.
 */
package com.github.kr328.clash.service

import android.content.Context
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.service.data.Imported
import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.data.PendingDao
import com.github.kr328.clash.service.data.SelectionDao
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.pendingDir
import com.github.kr328.clash.service.util.sendBroadcastSelf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

internal class ProfileManager(private val context: Context) : IProfileManager {
    override suspend fun create(type: Profile.Type, name: String, source: String): UUID {
        val uuid = UUID.randomUUID()
        context.pendingDir.resolve(uuid.toString()).mkdirs()
        // A new draft starts with zero interval, no key and zero usage counters, and it stays
        // pending until it is committed.
        PendingDao().insert(Imported(uuid, name, type, source, 0, null, 0, 0, 0, 0))
        return uuid
    }

    override suspend fun patch(uuid: UUID, name: String, source: String, interval: Long, ageSecretKey: String?) {
        // pending() builds the draft from the imported profile first, so an imported profile with
        // no draft can still be patched. If neither record exists, it throws
        // AIRPORT_PROFILE_NOT_FOUND.
        PendingDao().insert(pending(uuid).copy(name = name, source = source, interval = interval, ageSecretKey = ageSecretKey))
    }

    override suspend fun commit(uuid: UUID, callback: ((String) -> Unit)?) = withContext(Dispatchers.IO) {
        ProfileProcessor.apply(context, uuid, callback)
    }

    override suspend fun queryByUUID(uuid: UUID): Profile? {
        val imported = ImportedDao().queryByUUID(uuid)
        // The pending row wins, so a profile being edited shows its edited fields while imported
        // still reports whether it was ever committed.
        val record = PendingDao().queryByUUID(uuid) ?: imported ?: return null
        return record.run { Profile(uuid, name, type, source, interval, ageSecretKey, imported != null, upload, download, total, expire) }
    }

    override suspend fun queryActive(): Profile? = ProfileAccess.active(context, true)?.let { queryByUUID(it.uuid) }

    /**
     * Only imported UUIDs are listed, oldest first, so a fresh draft from create stays hidden
     * until it is committed.
     */
    override suspend fun queryAll(): List<Profile> = ImportedDao().queryAllUUIDs().mapNotNull { queryByUUID(it) }

    override suspend fun setActive(profile: Profile) = ProfileProcessor.active(context, profile.uuid)

    override suspend fun release(uuid: UUID) {
        PendingDao().remove(uuid)
        context.pendingDir.resolve(uuid.toString()).deleteRecursively()
    }

    override suspend fun delete(uuid: UUID) {
        release(uuid)
        ImportedDao().remove(uuid)
        SelectionDao().removeSelections(uuid)
        context.importedDir.resolve(uuid.toString()).deleteRecursively()
        val store = ServiceStore(context)
        // Only deleting the active profile broadcasts a change. Deleting any other profile sends
        // nothing.
        if (store.activeProfile == uuid) {
            store.activeProfile = null
            context.sendBroadcastSelf(Intents.ACTION_PROFILE_CHANGED)
        }
    }

    override suspend fun update(uuid: UUID) {
        // This line makes sure a pending copy exists before commit. It sits outside the try, so an
        // unknown UUID throws without the failure broadcast.
        pending(uuid)
        try {
            commit(uuid)
            context.sendBroadcastSelf(Intents.ACTION_PROFILE_UPDATE_COMPLETED)
        } catch (e: Exception) {
            context.sendBroadcastSelf(Intents.ACTION_PROFILE_UPDATE_FAILED)
            throw e
        }
    }

    /** The pending copy, made from the imported profile (record and folder) when there is none. */
    private fun pending(uuid: UUID): Imported {
        PendingDao().queryByUUID(uuid)?.let { return it }
        val imported = ImportedDao().queryByUUID(uuid) ?: throw IllegalStateException("AIRPORT_PROFILE_NOT_FOUND")
        // The target folder is emptied first, so files left from an older draft don't mix into the
        // copy.
        context.importedDir.resolve(uuid.toString()).copyRecursively(context.pendingDir.resolve(uuid.toString()).apply { deleteRecursively() }, true)
        PendingDao().insert(imported)
        return imported
    }
}
