package com.github.kr328.clash

import com.github.kr328.clash.design.ImportDesign

class MainRequestCoroutine(
    private val activity: ImportActivity,
    private val page: ImportDesign
) {
    suspend operator fun invoke(it: ImportDesign.Request) {
        when (it) {
            // Both read requests share readFile; only forceFilePicker differs.
            ImportDesign.Request.File -> activity.readFile(page, true)
            ImportDesign.Request.RecentFiles -> activity.readFile(page, false)
            ImportDesign.Request.Save -> activity.importProfile(page)
        }
    }
}
