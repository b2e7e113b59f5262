/*
 * Clears the node pop-up's view references in MainDesign on dismissal, so later updates through
 * safe calls skip them.
 */
package com.github.kr328.clash.design

import android.widget.PopupWindow

class MainDesignDismissListener(private val design: MainDesign) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        design.popup = null
        design.menuStatus = null
        design.progress = null
        design.testButton = null
        design.refreshButton = null
    }
}
