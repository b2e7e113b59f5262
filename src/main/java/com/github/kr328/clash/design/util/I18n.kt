package com.github.kr328.clash.design.util

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import com.github.kr328.clash.MainActivityOnClickListener6
import com.github.kr328.clash.design.view.ActivityBarLayout
import com.github.kr328.clash.design.view.ObservableScrollView

/** The content frame of an activity: the parent a design's layout is inflated against. */
val Context.root: ViewGroup?
    get() = (this as? Activity)?.findViewById(android.R.id.content)

/** Shows the activity's title on the bar; its back button goes back. */
fun ActivityBarLayout.applyFrom(context: Context) {
    val activity = context as? Activity ?: return
    title.text = activity.title
    back.setOnClickListener(MainActivityOnClickListener6(7, activity))
}

/** Lifts the bar above the content while the content is scrolled. */
fun bindAppBarElevation(scrollView: ObservableScrollView, bar: ActivityBarLayout) {
    val elevation = 4 * bar.resources.displayMetrics.density
    scrollView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
        bar.elevation = if (scrollY > 0) elevation else 0f
    }
}

@ColorInt
fun Context.resolveThemedColor(@AttrRes attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    return if (value.resourceId != 0) getColor(value.resourceId) else value.data
}
