package com.github.kr328.clash

import android.content.Context
import com.github.kr328.clash.design.SettingsDesign
import com.github.kr328.clash.design.databinding.DesignAppCrashedBinding
import com.pangzi.clashmeta.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Shows the crash log that MainApplication's uncaught-exception handler wrote. */
class AppCrashedActivity : BaseActivity<SettingsDesign>() {
    override suspend fun main() {
        setTitle(R.string.app_crashed_title)
        val design = SettingsDesign(this)

        (design.binding as DesignAppCrashedBinding).logsView.text =
            withContext(Dispatchers.IO) { crashLog(this@AppCrashedActivity).takeIf(File::exists)?.readText().orEmpty() }

        setContentDesign(design)
    }

    companion object {
        fun crashLog(context: Context) = File(context.cacheDir, "crash.log")
    }
}
