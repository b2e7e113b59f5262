/*
 * Keeps the file chooser's list and summary in step with local YAML files while the activity is at
 * least started. Every two seconds it scans on the IO dispatcher, replaces the adapter's entries
 * only when they differ, and keeps the top row in view by matching its URI. It then updates the
 * summary text. repeatOnLifecycle stops the loop when the activity stops and restarts it when it
 * starts again.
 */
package com.github.kr328.clash

import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

import com.github.kr328.clash.util.LocalYamlFileAdapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

internal suspend fun ImportActivity.scanRepeat(
    summary: TextView,
    dialog: AlertDialog,
    adapter: LocalYamlFileAdapter,
) {
    // Returns early once the activity is destroyed, so no scan loop is started.
    if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
        return
    }

    lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        while (isActive) {
            val result = withContext(Dispatchers.IO) {
                localFiles.scan()
            }
            val listView = dialog.listView
            val firstVisible = listView?.firstVisiblePosition ?: 0
            val firstChild = listView?.getChildAt(0)
            // This is the pixel offset of the top child, so a partly scrolled row keeps the same
            // offset after the refresh.
            val firstTop = if (listView != null && firstChild != null) firstChild.top else 0
            val firstEntry = adapter.entries.getOrNull(firstVisible)?.uri

            // The lists are compared with equals, so a scan that finds the same entries causes no
            // redraw.
            if (adapter.entries != result.entries) {
                adapter.entries = result.entries
                adapter.notifyDataSetChanged()

                // Keep the entry that was at the top of the list in view after the refresh
                if (firstVisible > 0 && firstEntry != null) {
                    val newIndex = result.entries.indexOfFirst { it.uri == firstEntry }
                    if (newIndex >= 0 && listView != null) {
                        listView.setSelectionFromTop(newIndex, firstTop)
                    }
                }
            }

            ChooseFileDialog.updateSummary(summary, result)

            delay(2_000L)
        }
    }
}
