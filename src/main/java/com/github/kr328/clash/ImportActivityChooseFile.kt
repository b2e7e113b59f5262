/*
 * Shows a dialog listing scanned YAML files and suspends until the user picks one, returning a
 * FileChoice, or null on cancel. The continuation, the refresh job and the dialog are shared
 * through Ref holders, so the button handlers, the adapter's pick listener and the cancellation
 * handler all reach the same instances. The positive button yields Folder and the neutral button
 * yields Browse, while the negative button, cancel and dismiss all yield null. The dialog is fully
 * wired before it is shown, and the refresh job starts in scope only after it is shown.
 */
package com.github.kr328.clash

import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.util.LocalYamlFileAdapter
import com.github.kr328.clash.util.LocalYamlFiles
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun ImportActivity.chooseFileSuspend(
    scope: CoroutineScope,
    result: LocalYamlFiles.ScanResult,
): FileChoice? = suspendCancellableCoroutine { continuation ->
    val job = Ref.ObjectRef<Job?>()
    val dialog = Ref.ObjectRef<AlertDialog?>()

    // Stops the refresh job and resumes the caller if it is still waiting
    fun finish(choice: FileChoice?) =
        ChooseFileDialog.finish(job, continuation, choice)

    fun updateSummary(view: TextView, scan: LocalYamlFiles.ScanResult) =
        ChooseFileDialog.updateSummary(view, scan)

    // Density converts dp to pixels; for example, 24 dp at a density of 2.0 gives 48 px of side
    // padding.
    val scale = resources.displayMetrics.density
    val description = TextView(this).apply {
        textSize = 13f
        setPadding(0, (8 * scale).toInt(), 0, 0)
    }
    val customTitle = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        val horizontal = (24 * scale).toInt()
        val vertical = (20 * scale).toInt()
        setPadding(horizontal, vertical, horizontal, (8 * scale).toInt())
        addView(TextView(this@chooseFileSuspend).apply {
            text = "最新 YAML · 自动刷新"
            textSize = 20f
            setTypeface(typeface, Typeface.BOLD)
        })
        addView(description)
    }
    val adapter = LocalYamlFileAdapter(
        this,
        result.entries,
        AdapterPickListener(dialog, job, continuation),
    )

    val builder = AlertDialog.Builder(this)
        .setCustomTitle(customTitle)
        .setPositiveButton("选择扫描文件夹") { _, _ ->
            finish(FileChoice.Folder)
        }
        .setNeutralButton("浏览其他文件") { _, _ ->
            finish(FileChoice.Browse)
        }
        .setNegativeButton("取消") { _, _ ->
            finish(null)
        }
        .setAdapter(adapter, null)
    updateSummary(description, result)

    val createdDialog = builder.create()
    dialog.element = createdDialog
    createdDialog.setOnCancelListener { finish(null) }
    // Pressing a button also dismisses the dialog, so finish can run more than once for a single
    // choice.
    createdDialog.setOnDismissListener { finish(null) }
    continuation.invokeOnCancellation {
        job.element?.cancel()
        createdDialog.dismiss()
    }

    // If the caller was cancelled while the dialog was being built, it is never shown and no
    // refresh job starts.
    if (!continuation.isActive) return@suspendCancellableCoroutine

    createdDialog.show()
    createdDialog.listView?.apply {
        dividerHeight = 0
        divider = null
    }

    job.element = scope.launch { scanRepeat(description, createdDialog, adapter) }
}
