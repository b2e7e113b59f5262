/*
 * Dialog button handler whose action depends on kind: 0 launches an account refresh on the
 * MainActivity target, and any other value clears the EditText target.
 */
package com.github.kr328.clash

import android.content.DialogInterface
import android.view.KeyEvent
import android.widget.EditText
import kotlinx.coroutines.launch

class MainActivityOnClickListener1(
    private val target: KeyEvent.Callback,
    private val kind: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                // target must match kind, or the cast throws ClassCastException.
                val activity = target as MainActivity
                activity.launch { activity.refreshAccount() }
            }

            else -> {
                val input = target as EditText
                input.text.clear()
            }
        }
    }
}
