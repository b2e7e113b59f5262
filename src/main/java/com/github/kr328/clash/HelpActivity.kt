package com.github.kr328.clash

import com.github.kr328.clash.design.HelpDesign
import com.pangzi.clashmeta.R

class HelpActivity : BaseActivity<HelpDesign>() {
    override suspend fun main() {
        setTitle(R.string.help_title)
        setContentDesign(HelpDesign(this))
    }
}
