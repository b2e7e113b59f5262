package com.github.kr328.clash.design

import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.design.preference.PreferenceScreen
import com.github.kr328.clash.design.preference.selectableList
import com.pangzi.clashmeta.R

/** The meta-feature screen's row: a tri-state choice over [ConfigurationOverride.unifiedDelay]. */
class `MetaFeatureSettingsDesign$$ExternalSyntheticLambda0`(
    private val overrides: ConfigurationOverride,
    private val bool: Array<Boolean?>,
    private val string: Array<Int>,
    @Suppress("unused") private val design: SettingsDesign,
) : (PreferenceScreen) -> Unit {
    override fun invoke(screen: PreferenceScreen) {
        screen.selectableList(overrides::unifiedDelay, bool, string, R.string.meta_unified_delay)
    }
}
