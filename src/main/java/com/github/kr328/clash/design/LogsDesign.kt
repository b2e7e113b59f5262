/*
 * Lists log files and offers a record button. A tap on a file becomes Request.Open, and a tap on
 * the record button becomes Request.StartRecord. Both are queued on the requests channel for the
 * host to act on. patchLogs swaps in the file list on the main thread and shows the empty text
 * only when there are no files.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isVisible
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.kr328.clash.design.adapter.LogFileAdapter
import com.github.kr328.clash.design.databinding.DesignLogsBinding
import com.github.kr328.clash.design.model.LogFile
import com.github.kr328.clash.design.util.applyFrom
import com.github.kr328.clash.design.util.root
import com.pangzi.clashmeta.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LogsDesign(context: Context) : Design<LogsDesign.Request>(context) {
    sealed class Request {
        object StartRecord : Request()
        data class Open(val file: LogFile) : Request()
    }

    private val binding: DesignLogsBinding = ViewDataBinding.inflateInternal(
        LayoutInflater.from(context), R.layout.design_logs, context.root, false, null,
    )
    /**
     * The adapter's item callback receives the tapped LogFile and wraps it in Open.
     */
    private val adapter = LogFileAdapter { requests.trySend(Request.Open(it)) }

    override val root: View
        get() = binding.root

    init {
        binding.self = this
        binding.activityBarLayout.applyFrom(context)
        binding.emptyView.setText(R.string.logs_empty)
        binding.recordButton.setOnClickListener { requests.trySend(Request.StartRecord) }
        binding.listView.layoutManager = LinearLayoutManager(context)
        binding.listView.adapter = adapter
    }

    suspend fun patchLogs(logs: List<LogFile>) = withContext(Dispatchers.Main) {
        // The list is handed over without a copy, so changes the caller makes later show up only
        // after the next redraw.
        adapter.logs = logs
        adapter.notifyDataSetChanged()
        // Set after the adapter update, so the empty text and the list agree.
        binding.emptyView.isVisible = logs.isEmpty()
    }
}
