package com.github.kr328.clash

import com.github.kr328.clash.design.SettingsDesign
import com.pangzi.clashmeta.R

class MetaFeatureSettingsActivity : BaseActivity<SettingsDesign>() {
    override suspend fun main() {
        setTitle(R.string.settings_meta_feature)
        editOverrides { SettingsDesign(this, it) }
    }
}
