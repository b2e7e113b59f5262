/*
 * Makes the saved profile active and checks that the profile reported active afterwards has the
 * expected uuid, throwing otherwise.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import java.util.UUID

class MainActivityAccountOperationActivate(
    private val activate: Boolean,
    private val beforeActive: String?,
    private val previous: String?,
    private val profileManager: IProfileManager,
    private val uuid: UUID,
) : suspend (Profile) -> Unit {
    override suspend fun invoke(profile: Profile) {
        // Skipped only when activation was not requested and a non-null earlier active profile
        // differs from previous.
        if (activate || beforeActive == null || beforeActive == previous) {
            profileManager.setActive(profile)
            val active = profileManager.queryActive()
            if (active?.uuid != uuid) {
                throw IllegalStateException("订阅已保存，但未能启用，请在我的账号中刷新订阅重试")
            }
        }
    }
}
