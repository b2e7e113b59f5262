/*
 * Dialog button handler that picks its action by kind and casts first and second to match. With 0
 * it launches a logout of the session on the activity, with 1 it confirms the JsResult, and with
 * any other value it cancels it.
 */
package com.github.kr328.clash

import android.content.DialogInterface
import android.webkit.JsResult
import com.github.kr328.clash.common.account.AccountSession
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class MainActivityOnClickListener2(
    private val first: Any,
    private val kind: Int,
    private val second: Any,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                val session = second as AccountSession
                val activity = first as MainActivity
                activity.launch { activity.logoutAccount(session) }
            }

            1 -> {
                val handled = first as Ref.BooleanRef
                // Set before the result is answered, so the shared flag records that a button
                // handled the prompt.
                handled.element = true
                val result = second as JsResult
                result.confirm()
            }

            else -> {
                val handled = first as Ref.BooleanRef
                handled.element = true
                val result = second as JsResult
                result.cancel()
            }
        }
    }
}
