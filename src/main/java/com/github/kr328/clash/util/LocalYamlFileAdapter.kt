/*
 * Turns LocalYamlFiles entries into list rows built in code, ignoring convertView, so each getView
 * call makes new views. Because entries is a var, the count, items and rows follow whatever list
 * is assigned at the moment.
 */
package com.github.kr328.clash.util

import android.content.Context
import android.text.format.DateFormat
import android.text.format.Formatter
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

// Rows of the file chooser: name, then modified time and size. The dialog sets no item listener, so each
// row hands its entry to the listener itself.
class LocalYamlFileAdapter(
    private val context: Context,
    var entries: List<LocalYamlFiles.Entry>,
    private val listener: (LocalYamlFiles.Entry) -> Unit,
) : BaseAdapter() {
    override fun getCount(): Int = entries.size

    override fun getItem(position: Int): LocalYamlFiles.Entry = entries[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val entry = entries[position]
        // Padding is given in dp and scaled by density: at density 2.0, 24 dp becomes 48 px and 10
        // dp becomes 20 px.
        val scale = context.resources.displayMetrics.density
        // Unknown values are left out. LocalYamlFiles stores 0 for a missing modified time and -1
        // for a missing size, so a zero-byte file still shows its size. With neither value the
        // text is empty.
        val detail = listOfNotNull(
            entry.modified.takeIf { it > 0 }?.let { DateFormat.format("yyyy-MM-dd HH:mm", it) },
            entry.size.takeIf { it >= 0 }?.let { Formatter.formatFileSize(context, it) },
        ).joinToString(" · ")
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding((24 * scale).toInt(), (10 * scale).toInt(), (24 * scale).toInt(), (10 * scale).toInt())
            addView(TextView(context).apply {
                text = entry.name
                textSize = 16f
            })
            addView(TextView(context).apply {
                text = detail
                textSize = 12f
                // An empty detail line is hidden so a name-only row takes no extra height.
                visibility = if (detail.isEmpty()) View.GONE else View.VISIBLE
            })
            setOnClickListener { listener(entry) }
        }
    }
}
