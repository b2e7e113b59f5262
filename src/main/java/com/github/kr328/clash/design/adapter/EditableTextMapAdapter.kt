/*
 * Shows each pair in values as a one-line text row. Nothing here calls a notify method when the
 * list changes, so whoever changes values must also tell the RecyclerView.
 */
package com.github.kr328.clash.design.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.core.ClashExternalSyntheticLambda0
import com.github.kr328.clash.design.MainDesignActionListener

/** Rows "key:value" of an editable map; a click removes the entry. */
class EditableTextMapAdapter<K, V>(val values: MutableList<Pair<K, V>>) :
    RecyclerView.Adapter<EditableTextMapAdapter.Holder>() {
    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    /**
     * The cast holds because the root of simple_list_item_1 is a TextView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView,
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val entry = values[position]
        /**
         * The row text is whatever ClashExternalSyntheticLambda0(0) returns for the pair, and the
         * cast requires a String.
         */
        holder.view.text = ClashExternalSyntheticLambda0(0).invoke(entry) as String
        /**
         * A new listener is built on each bind, so a recycled row hands on its current pair rather
         * than an earlier one.
         */
        holder.view.setOnClickListener(MainDesignActionListener(this, 5, entry))
    }

    override fun getItemCount() = values.size
}
