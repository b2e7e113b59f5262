package com.github.kr328.clash.design.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * A scroll view whose scroll position drives the app bar's elevation (I18nKt.bindAppBarElevation).
 */
class ObservableScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ScrollView(context, attrs)
