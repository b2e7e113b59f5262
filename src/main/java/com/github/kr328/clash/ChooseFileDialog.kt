package com.github.kr328.clash

import android.widget.TextView
import com.github.kr328.clash.util.LocalYamlFiles
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job

// The file chooser's two helpers, shared by chooseFileSuspend, its listeners and scanRepeat.
internal object ChooseFileDialog {
    // Stops the refresh job and resumes the caller if it is still waiting
    fun finish(
        refresh: Ref.ObjectRef<Job?>,
        continuation: CancellableContinuation<FileChoice?>,
        choice: FileChoice?,
    ) {
        refresh.element?.cancel()
        // Button clicks dismiss the dialog, so finish runs twice; only the first call may resume.
        if (continuation.isActive) {
            continuation.resume(choice)
        }
    }

    fun updateSummary(view: TextView, scan: LocalYamlFiles.ScanResult) {
        val hint = if (scan.folderAvailable) {
            "\n列表打开时自动更新，新下载文件会出现在顶部。"
        } else {
            "\n请选择下载文件所在的具体文件夹，例如 Download/Telegram，之后自动发现其中的新 YAML。"
        }
        val newText = "${scan.message}$hint"
        // Skips reassigning identical text, so repeated calls don't trigger a relayout.
        if (view.text.toString() != newText) {
            view.text = newText
        }
    }
}
