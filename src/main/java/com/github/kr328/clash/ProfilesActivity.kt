package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesignActionListener
import com.github.kr328.clash.design.ProfilesDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.util.withProfile
import com.pangzi.clashmeta.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.selects.select

class ProfilesActivity : BaseActivity<ProfilesDesign>() {
    override suspend fun main() {
        setTitle(R.string.profiles_title)
        val design = ProfilesDesign(this)

        setContentDesign(design)
        reload(design)

        while (isActive) {
            select<Unit> {
                events.onReceive {
                    if (it != Event.ActivityStop) reload(design)
                }
                design.requests.onReceive {
                    when (it) {
                        is ProfilesDesign.Request.Active -> try {
                            withProfile { setActive(it.profile) }
                            design.showToast(getString(R.string.profiles_activated, it.profile.name), ToastDuration.Short)
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            design.showToast(e.message ?: e.toString(), ToastDuration.Long)
                        } finally {
                            reload(design)
                        }
                        // Opens the profile's properties.
                        is ProfilesDesign.Request.Edit ->
                            MainDesignActionListener(this@ProfilesActivity, 1, it.profile.uuid).onClick(null)
                    }
                }
            }
        }
    }

    private suspend fun reload(design: ProfilesDesign) {
        val (profiles, active) = withProfile { queryAll() to queryActive()?.uuid }
        design.patchProfiles(profiles, active)
    }
}
