package com.github.kr328.clash.design

import android.content.Context
import android.view.View
import androidx.appcompat.widget.PopupMenu

/** The proxy screen; its overflow menu pops up at [root]. */
class ProxyDesign(context: Context, override val root: View) : Design<Unit>(context) {
    val menu = ProxyMenu(context, root)
}

class ProxyMenu(context: Context, anchor: View) {
    val menu = PopupMenu(context, anchor)
}
