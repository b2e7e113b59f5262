/*
 * A RecyclerView that installs a LinearLayoutManager in its constructor, so items are laid out
 * vertically without further setup.
 */
package com.github.kr328.clash.design.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical list, the root of common_recycler_list.
 */
class AppRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : RecyclerView(context, attrs) {
    init {
        layoutManager = LinearLayoutManager(context)
    }
}
