/*
 * Adds one selectable row for the allow-LAN override when invoked with a preference screen. It
 * passes the paired values and labels through and binds the row to overrides.allowLan through its
 * property reference.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.design.preference.PreferenceScreen
import com.github.kr328.clash.design.preference.selectableList
import com.pangzi.clashmeta.R

/** The override screen's row: a tri-state choice over [ConfigurationOverride.allowLan]. */
class OverrideSettingsRows(
    private val overrides: ConfigurationOverride,
    private val values: Array<Boolean?>,
    private val labels: Array<Int>,
) : (PreferenceScreen) -> Unit {
    override fun invoke(screen: PreferenceScreen) {
        screen.selectableList(overrides::allowLan, values, labels, R.string.override_allow_lan)
    }
}
