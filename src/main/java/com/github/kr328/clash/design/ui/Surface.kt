package com.github.kr328.clash.design.ui

import androidx.databinding.BaseObservable

/**
 * The window insets a screen pads its views by; bindings observe it and rebind on field id 18.
 */
class Surface : BaseObservable() {
    @JvmField
    var insets: Insets = Insets.EMPTY

    fun updateInsets(insets: Insets) {
        if (this.insets == insets) return
        this.insets = insets
        notifyPropertyChanged(18)
    }
}
