package com.github.kr328.clash

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.ClashExternalSyntheticLambda0
import com.github.kr328.clash.core.model.LogMessage
import com.github.kr328.clash.design.model.LogFile
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

/** Records the engine's log lines to a new file of [logsDir] while it runs. */
class LogcatService : Service(), CoroutineScope by MainScope() {
    override fun onCreate() {
        super.onCreate()
        val file = File(logsDir(this).apply { mkdirs() }, LogFile.create(System.currentTimeMillis()).fileName)
        current = file
        running = true
        val logs = Clash.subscribeLogcat()
        launch(Dispatchers.IO) {
            file.bufferedWriter().use { out ->
                logs.consumeEach {
                    // One line each: time:level:message
                    out.write("${it.time}:${it.level.name}:${it.message.replace('\n', ' ')}\n")
                    out.flush()
                }
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        running = false
        cancel()
        super.onDestroy()
    }

    companion object {
        @Volatile
        var running = false
            private set

        /** The file being recorded, or the last one. */
        @Volatile
        var current: File? = null
            private set

        fun logsDir(context: Context) = File(context.cacheDir, "logs")

        /** The lines [onCreate] wrote; a line of another shape is skipped. */
        @Suppress("UNCHECKED_CAST")
        fun read(file: File): List<LogMessage> = file.readLines().mapNotNull { line ->
            runCatching {
                val (time, level, message) = ClashExternalSyntheticLambda0(25).invoke(line) as List<String>
                LogMessage(LogMessage.Level.valueOf(level), message, time.toLong())
            }.getOrNull()
        }
    }
}
