package com.github.kr328.clash.service.remote

import com.github.kr328.clash.service.model.Profile
import java.util.UUID

interface IProfileManager {
    /** Makes a pending profile (and its `pending/<uuid>/` folder). */
    suspend fun create(type: Profile.Type, name: String, source: String): UUID
    suspend fun patch(uuid: UUID, name: String, source: String, interval: Long, ageSecretKey: String? = null)
    /** Imports the pending profile; failures carry an `AIRPORT_…` code. [callback] gets the steps. */
    suspend fun commit(uuid: UUID, callback: ((String) -> Unit)? = null)
    suspend fun queryByUUID(uuid: UUID): Profile?
    suspend fun queryActive(): Profile?
    /** Every imported profile, oldest first. */
    suspend fun queryAll(): List<Profile>
    suspend fun setActive(profile: Profile)
    /** Drops the pending copy. */
    suspend fun release(uuid: UUID)
    suspend fun delete(uuid: UUID)
    /** Commits the imported profile again (a Url profile is downloaded again). */
    suspend fun update(uuid: UUID)
}
