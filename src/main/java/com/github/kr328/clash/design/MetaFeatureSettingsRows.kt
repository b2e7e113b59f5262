/*
 * Adds one selectable row for the unified-delay override when invoked with a preference screen.
 * The values and labels are passed through unchanged. The property reference lets the row work on
 * unifiedDelay of the overrides object given here.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.design.preference.PreferenceScreen
import com.github.kr328.clash.design.preference.selectableList
import com.pangzi.clashmeta.R

/** The meta-feature screen's row: a tri-state choice over [ConfigurationOverride.unifiedDelay]. */
class MetaFeatureSettingsRows(
    private val overrides: ConfigurationOverride,
    private val values: Array<Boolean?>,
    private val labels: Array<Int>,
    @Suppress("unused") private val design: SettingsDesign,
) : (PreferenceScreen) -> Unit {
    override fun invoke(screen: PreferenceScreen) {
        screen.selectableList(overrides::unifiedDelay, values, labels, R.string.meta_unified_delay)
    }
}
