package com.github.kr328.clash.remote

import android.content.Context
import com.github.kr328.clash.service.StatusProvider
import com.github.kr328.clash.service.util.importedDir
import java.io.File

class FilesClient(private val context: Context) {
    /** The configuration the running service has loaded, or null while it is stopped. */
    fun currentProfile(): File? = StatusProvider.loadedProfile
        ?.takeIf { StatusProvider.serviceRunning }
        ?.let { context.importedDir.resolve(it.toString()).resolve("config.yaml") }
}
