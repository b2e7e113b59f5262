/*
 * Login dialog button that reads both fields, clears the password field and launches login on the
 * activity.
 */
package com.github.kr328.clash

import android.content.DialogInterface
import android.widget.EditText
import kotlinx.coroutines.launch

class MainActivityOnClickListener4(
    private val firstView: EditText,
    private val secondView: EditText,
    private val activity: MainActivity,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Only the username is trimmed; the password is passed as typed.
        val username = firstView.text.toString().trim()
        val password = secondView.text.toString()
        secondView.text.clear()
        activity.launch { activity.login(username, password) }
    }
}
