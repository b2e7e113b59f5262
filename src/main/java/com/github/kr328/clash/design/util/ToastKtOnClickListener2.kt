package com.github.kr328.clash.design.util

import android.content.DialogInterface

/**
 * A dialog button that only closes the dialog (kind 0): the dialog dismisses itself on the click.
 */
class ToastKtOnClickListener2(private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = Unit
}
