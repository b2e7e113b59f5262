package com.github.kr328.clash

import com.github.kr328.clash.common.util.uuid
import com.github.kr328.clash.core.ClashExternalSyntheticLambda0
import com.github.kr328.clash.design.PropertiesDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.util.withProfile
import com.pangzi.clashmeta.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.isActive

class PropertiesActivity : BaseActivity<PropertiesDesign>() {
    override suspend fun main() {
        setTitle(R.string.properties_title)
        val uuid = intent.uuid ?: return finish()
        val profile = withProfile { queryByUUID(uuid) } ?: return finish()
        val design = PropertiesDesign(this)

        setContentDesign(design)
        design.setProfile(profile)

        while (isActive) {
            design.requests.receive()
            // The screen's field checks: 19 a name that is not blank, 20 an http(s) link, 21 an interval
            // that is empty or at least 15, 22 an age secret key that is empty or valid.
            val checks = listOf(19 to design.name, 21 to design.interval, 22 to design.ageSecretKey) +
                if (profile.type == Profile.Type.Url) listOf(20 to design.source) else emptyList()
            if (checks.any { (check, value) -> ClashExternalSyntheticLambda0(check).invoke(value) != true }) {
                design.showToast(R.string.properties_invalid, ToastDuration.Long)
                continue
            }
            try {
                withProfile {
                    patch(
                        uuid,
                        design.name,
                        design.source,
                        (design.interval.toLongOrNull() ?: 0L) * 60000,
                        design.ageSecretKey.ifEmpty { null },
                    )
                    commit(uuid)
                }
                finish()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A failed commit drops the pending edit, so the stored profile stays as it was.
                withProfile { release(uuid) }
                design.showToast(
                    if (e.message?.contains("AIRPORT_NETWORK") == true) "订阅下载失败，请检查链接或网络后重试" else e.message ?: e.toString(),
                    ToastDuration.Long,
                )
            }
        }
    }
}
