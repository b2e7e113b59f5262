/*
 * Shows one log's messages in a vertical list through LogMessageAdapter. The stop button is
 * visible only for a live log and sends Unit into requests. patchMessages replaces the whole list
 * on the main thread and, when the log is live, follows the newest line.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isVisible
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.kr328.clash.core.model.LogMessage
import com.github.kr328.clash.design.adapter.LogMessageAdapter
import com.github.kr328.clash.design.databinding.DesignLogcatBinding
import com.github.kr328.clash.design.util.applyFrom
import com.github.kr328.clash.design.util.root
import com.pangzi.clashmeta.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** One log's lines; while [live] (still recording) a stop button ends the recording. */
class LogcatDesign(context: Context, private val live: Boolean) : Design<Unit>(context) {
    /**
     * Inflated without being attached to the context root; the root getter returns this view for
     * the host to show.
     */
    private val binding: DesignLogcatBinding = ViewDataBinding.inflateInternal(
        LayoutInflater.from(context), R.layout.design_logcat, context.root, false, null,
    )
    private val adapter = LogMessageAdapter()

    override val root: View
        get() = binding.root

    init {
        // Points the layout's self variable back at this design.
        binding.self = this
        binding.activityBarLayout.applyFrom(context)
        binding.stopButton.isVisible = live
        // The request channel is unlimited, so trySend queues every tap.
        binding.stopButton.setOnClickListener { requests.trySend(Unit) }
        binding.listView.layoutManager = LinearLayoutManager(context)
        binding.listView.adapter = adapter
    }

    suspend fun patchMessages(messages: List<LogMessage>) = withContext(Dispatchers.Main) {
        // A copy of the list, so later changes to the caller's list do not reach the adapter.
        adapter.messages = ArrayList(messages)
        adapter.notifyDataSetChanged()
        // Scrolls to the last index; for example, 50 messages gives position 49. The empty check
        // avoids position -1.
        if (live && messages.isNotEmpty()) binding.listView.scrollToPosition(messages.size - 1)
    }
}
