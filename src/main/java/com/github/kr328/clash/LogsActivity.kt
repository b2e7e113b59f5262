package com.github.kr328.clash

import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.LogsDesign
import com.github.kr328.clash.design.model.LogFile
import com.pangzi.clashmeta.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class LogsActivity : BaseActivity<LogsDesign>() {
    override suspend fun main() {
        setTitle(R.string.logs_title)
        val design = LogsDesign(this)

        setContentDesign(design)
        design.patchLogs(withContext(Dispatchers.IO) {
            LogcatService.logsDir(this@LogsActivity).list().orEmpty().mapNotNull(LogFile::parse).sortedByDescending(LogFile::date)
        })

        while (isActive) {
            when (val request = design.requests.receive()) {
                LogsDesign.Request.StartRecord -> {
                    startService(LogcatService::class.intent)
                    startActivity(LogcatActivity::class.intent)
                    finish()
                }
                is LogsDesign.Request.Open ->
                    startActivity(LogcatActivity::class.intent.putExtra(LogcatActivity.EXTRA_FILE, request.file.fileName))
            }
        }
    }
}
