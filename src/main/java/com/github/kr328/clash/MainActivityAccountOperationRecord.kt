/*
 * Records the uuid for the account session, then sets the shared profileRecorded flag that
 * MainActivityAccountOperationCleanup checks before deleting the profile.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.account.AccountSession
import com.github.kr328.clash.common.account.AirportAccount
import com.github.kr328.clash.service.model.Profile
import java.util.UUID
import kotlin.jvm.internal.Ref

class MainActivityAccountOperationRecord(
    private val activity: MainActivity,
    private val session: AccountSession,
    private val uuid: UUID,
    private val profileRecorded: Ref.BooleanRef,
) : suspend (Profile) -> Unit {
    override suspend fun invoke(profile: Profile) {
        AirportAccount.recordProfile(activity, session, uuid.toString())
        // Set only after recordProfile returns, so a throw leaves it false.
        profileRecorded.element = true
    }
}
