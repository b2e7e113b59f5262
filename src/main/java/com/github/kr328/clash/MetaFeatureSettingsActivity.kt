package com.github.kr328.clash

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.design.SettingsDesign
import com.github.kr328.clash.util.withClash
import com.pangzi.clashmeta.R
import kotlinx.coroutines.isActive

class MetaFeatureSettingsActivity : BaseActivity<SettingsDesign>() {
    override suspend fun main() {
        setTitle(R.string.settings_meta_feature)
        val overrides = withClash { queryOverride(Clash.OverrideSlot.Persist) }
        val design = SettingsDesign(this, overrides)

        setContentDesign(design)

        // Each changed row sends a request: save the overrides it changed.
        while (isActive) {
            design.requests.receive()
            withClash { patchOverride(Clash.OverrideSlot.Persist, overrides) }
        }
    }
}
