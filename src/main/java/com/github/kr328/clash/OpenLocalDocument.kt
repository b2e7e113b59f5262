/*
 * Opens the system document picker limited to the given MIME types, optionally starting at a given
 * location, and returns the chosen document's URI, or null if the picker did not return OK.
 */
package com.github.kr328.clash

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract

import androidx.activity.result.contract.ActivityResultContract

internal class OpenLocalDocument(
    private val initialUri: Uri,
) : ActivityResultContract<Array<String>, Uri?>() {
    override fun createIntent(
        context: Context,
        input: Array<String>,
    ): Intent {
        // The wildcard type leaves the real filtering to EXTRA_MIME_TYPES.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            .putExtra(Intent.EXTRA_MIME_TYPES, input)
            .setType("*/*")

        // EXTRA_INITIAL_URI exists only from API 26, so on older devices the picker opens at its
        // default location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri)
        }

        return intent
    }

    override fun parseResult(
        resultCode: Int,
        intent: Intent?,
    ): Uri? = if (resultCode == Activity.RESULT_OK) intent?.data else null
}
