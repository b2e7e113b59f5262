package com.github.kr328.clash.design.preference

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.annotation.StringRes
import com.github.kr328.clash.design.Design
import com.github.kr328.clash.design.databinding.PreferenceClickableBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.reflect.KMutableProperty0

/** A vertical list of preference rows; [design] receives a request after each change. */
class PreferenceScreen(val design: Design<Any?>, val context: Context) {
    @JvmField
    val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
}

fun preferenceScreen(design: Design<Any?>, context: Context, configure: PreferenceScreen.() -> Unit): PreferenceScreen =
    PreferenceScreen(design, context).apply(configure)

/**
 * A row showing the label of [value]'s current entry in [values]. A click offers the labels
 * [valuesText] (parallel to [values]); the picked value is written to [value] and the design is
 * told, so its screen can save it.
 */
fun <T> PreferenceScreen.selectableList(
    value: KMutableProperty0<T>,
    values: Array<T>,
    valuesText: Array<Int>,
    @StringRes title: Int,
) {
    val binding = PreferenceClickableBinding.inflate(LayoutInflater.from(context), root, true)
    val update = { binding.summaryView.setText(valuesText[values.indexOf(value.get()).coerceAtLeast(0)]) }
    binding.titleView.setText(title)
    update()
    binding.root.setOnClickListener {
        val labels = valuesText.map { context.getText(it) }.toTypedArray()
        MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setSingleChoiceItems(labels, values.indexOf(value.get())) { dialog, which ->
                value.set(values[which])
                update()
                design.requests.trySend(Unit)
                dialog.dismiss()
            }
            .show()
    }
}
