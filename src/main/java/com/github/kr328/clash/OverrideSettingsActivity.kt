package com.github.kr328.clash

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.design.SettingsDesign
import com.github.kr328.clash.util.withClash
import com.pangzi.clashmeta.R
import kotlinx.coroutines.isActive

class OverrideSettingsActivity : BaseActivity<SettingsDesign>() {
    override suspend fun main() {
        setTitle(R.string.settings_override)
        editOverrides { SettingsDesign(this, it) }
    }
}

/** Shows the persisted overrides in the design [create] makes and saves them on each change. */
internal suspend fun BaseActivity<SettingsDesign>.editOverrides(create: (ConfigurationOverride) -> SettingsDesign) {
    val overrides = withClash { queryOverride(Clash.OverrideSlot.Persist) }
    val design = create(overrides)

    setContentDesign(design)

    // Each changed row sends a request: save the overrides it changed.
    while (isActive) {
        design.requests.receive()
        withClash { patchOverride(Clash.OverrideSlot.Persist, overrides) }
    }
}
