/*
 * Routes each `ImportDesign` request to one `ImportActivity` action and passes the same design
 * along each time. Picking a file and reopening a recent one go to `readFile`, and `Save` goes to
 * `importProfile`.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.ImportDesign

class ImportRequestHandler(
    private val activity: ImportActivity,
    private val design: ImportDesign
) {
    suspend operator fun invoke(it: ImportDesign.Request) {
        when (it) {
            // Both read requests share readFile; only forceFilePicker differs.
            ImportDesign.Request.File -> activity.readFile(design, true)
            ImportDesign.Request.RecentFiles -> activity.readFile(design, false)
            ImportDesign.Request.Save -> activity.importProfile(design)
        }
    }
}
