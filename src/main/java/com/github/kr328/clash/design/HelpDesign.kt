/*
 * Shows the help layout as a screen that sends no requests (Unit). The view is inflated without
 * being attached to the context's root, and its activity bar is set up from the context.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.github.kr328.clash.design.util.applyFrom
import com.github.kr328.clash.design.util.root
import com.github.kr328.clash.design.view.ActivityBarLayout
import com.pangzi.clashmeta.R

/** A static help page. */
class HelpDesign(context: Context) : Design<Unit>(context) {
    override val root: View = LayoutInflater.from(context).inflate(R.layout.design_help, context.root, false)

    init {
        root.findViewById<ActivityBarLayout>(R.id.help_bar).applyFrom(context)
    }
}
