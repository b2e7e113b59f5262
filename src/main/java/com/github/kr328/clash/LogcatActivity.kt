package com.github.kr328.clash

import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.LogcatDesign
import com.pangzi.clashmeta.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Shows the log named by [EXTRA_FILE]; without it, the one LogcatService records, followed each second. */
class LogcatActivity : BaseActivity<LogcatDesign>() {
    override suspend fun main() {
        setTitle(R.string.logcat_title)
        val name = intent.getStringExtra(EXTRA_FILE)
        val design = LogcatDesign(this, name == null)

        setContentDesign(design)
        launch {
            design.requests.receive()
            stopService(LogcatService::class.intent)
            finish()
        }

        while (isActive) {
            val file = name?.let { File(LogcatService.logsDir(this), it) } ?: LogcatService.current
            design.patchMessages(withContext(Dispatchers.IO) { file?.takeIf(File::exists)?.let(LogcatService::read).orEmpty() })
            if (name != null) break
            delay(1000)
        }
    }

    companion object {
        const val EXTRA_FILE = "file"
    }
}
