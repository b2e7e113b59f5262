/*
 * Builds the settings menu as two tappable rows, each inflated straight into the settings layout's
 * content container. Each row has a title, a summary and an explicit intent to another settings
 * activity. The design is shown only after both rows are in place.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.SettingsDesign
import com.github.kr328.clash.design.databinding.ComponentLargeActionLabelBinding
import com.github.kr328.clash.design.databinding.DesignSettingsBinding
import com.pangzi.clashmeta.R

class SettingsActivity : BaseActivity<SettingsDesign>() {
    override suspend fun main() {
        setTitle(R.string.settings_title)
        val design = SettingsDesign(this)
        val content = (design.binding as DesignSettingsBinding).content

        listOf(
            Triple(R.string.settings_override, R.string.settings_override_summary, OverrideSettingsActivity::class),
            Triple(R.string.settings_meta_feature, R.string.settings_meta_feature_summary, MetaFeatureSettingsActivity::class),
        ).forEach { (text, subtext, target) ->
            val row = ComponentLargeActionLabelBinding.inflate(layoutInflater, content, true)
            row.textView.setText(text)
            row.subtextView.setText(subtext)
            row.root.setOnClickListener { startActivity(target.intent) }
        }

        setContentDesign(design)
    }
}
