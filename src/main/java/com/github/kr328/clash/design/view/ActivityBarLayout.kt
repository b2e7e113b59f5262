/*
 * Builds the app bar in code: a transparent square back button, as high and wide as
 * toolbar_height, at index 0, and a 20sp title filling the remaining width at index 1, over the
 * theme's background color. applyFrom later fills in the title text and the back click.
 */
package com.github.kr328.clash.design.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.github.kr328.clash.design.util.resolveThemedColor
import com.pangzi.clashmeta.R

/**
 * The app bar of a screen: a back button and the screen title (see I18nKt.applyFrom).
 */
class ActivityBarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    @JvmField
    val back = ImageButton(context)

    @JvmField
    val title = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(context.resolveThemedColor(android.R.attr.colorBackground))
        val icon = TypedValue()
        // If the theme has no homeAsUpIndicator, the button is left without an image.
        if (context.theme.resolveAttribute(R.attr.homeAsUpIndicator, icon, true)) {
            back.setImageResource(icon.resourceId)
        }
        back.setBackgroundColor(Color.TRANSPARENT)
        back.contentDescription = context.getText(R.string.back)
        val size = resources.getDimensionPixelSize(R.dimen.toolbar_height)
        addView(back, 0, LayoutParams(size, size))
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        // Width 0 with weight 1 gives the title all the width left after the back button.
        addView(title, 1, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }
}
