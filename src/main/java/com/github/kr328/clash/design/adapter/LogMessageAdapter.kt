/*
 * Renders each LogMessage as one adapter_log_message row showing its time of day, its level name
 * and its text. Rows are read from messages by position, and assigning that property does not
 * notify the view.
 */
package com.github.kr328.clash.design.adapter

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.core.model.LogMessage
import com.github.kr328.clash.design.databinding.AdapterLogMessageBinding
import com.pangzi.clashmeta.R

/** The lines of one log: time, level and message. */
class LogMessageAdapter : RecyclerView.Adapter<LogMessageAdapter.Holder>() {
    class Holder(val binding: AdapterLogMessageBinding) : RecyclerView.ViewHolder(binding.root)

    /** Always an ArrayList, so a shown message can be removed in place. */
    var messages: List<LogMessage> = ArrayList()

    /**
     * inflateInternal takes its binding type from Holder, so the adapter_log_message layout must
     * yield an AdapterLogMessageBinding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        ViewDataBinding.inflateInternal(LayoutInflater.from(parent.context), R.layout.adapter_log_message, parent, false, null),
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val message = messages[position]
        /**
         * Only hours, minutes and seconds are shown, so lines from different days look the same.
         */
        holder.binding.timeView.text = DateFormat.format("HH:mm:ss", message.time)
        holder.binding.levelView.text = message.level.name
        holder.binding.messageView.text = message.message
    }

    override fun getItemCount() = messages.size
}
