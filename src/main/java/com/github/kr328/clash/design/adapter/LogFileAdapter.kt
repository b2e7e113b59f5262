/*
 * Lists LogFile entries as two-line rows, with the date and time above the file name, in the order
 * logs holds them; nothing here sorts. A row click goes to MainDesignActionListener with the
 * adapter, the code 6 and the log, and open passes a file on to onOpen.
 */
package com.github.kr328.clash.design.adapter

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.design.MainDesignActionListener
import com.github.kr328.clash.design.model.LogFile

/** The recorded logs, newest first; a click opens one. */
class LogFileAdapter(private val onOpen: (LogFile) -> Unit) : RecyclerView.Adapter<LogFileAdapter.Holder>() {
    class Holder(val view: View) : RecyclerView.ViewHolder(view)

    /**
     * Assigning a new list does not notify the RecyclerView, so the caller must do that after each
     * change.
     */
    var logs = emptyList<LogFile>()

    fun open(file: LogFile) = onOpen(file)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false),
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val log = logs[position]
        /**
         * HH gives a 24-hour clock, and the time is shown down to the second.
         */
        holder.view.findViewById<TextView>(android.R.id.text1).text =
            DateFormat.format("yyyy-MM-dd HH:mm:ss", log.date)
        holder.view.findViewById<TextView>(android.R.id.text2).text = log.fileName
        holder.view.setOnClickListener(MainDesignActionListener(this, 6, log))
    }

    override fun getItemCount() = logs.size
}
