package com.github.kr328.clash

import com.github.kr328.clash.design.ProvidersDesign
import com.github.kr328.clash.util.withClash
import com.pangzi.clashmeta.R
import kotlinx.coroutines.isActive

class ProvidersActivity : BaseActivity<ProvidersDesign>() {
    override suspend fun main() {
        setTitle(R.string.providers_title)
        val design = ProvidersDesign(this)

        setContentDesign(design)

        while (isActive) {
            design.patchProviders(withClash { queryProviders() })
            // reload on every event except ActivityStop
            while (events.receive() == Event.ActivityStop) Unit
        }
    }
}
