package com.github.kr328.clash

import android.net.Uri
import android.provider.OpenableColumns

// The document's provider-reported name, cut to 200 characters; a
// placeholder covers providers that report nothing or whose query fails.
suspend fun readFileDisplayName(activity: ImportActivity, uri: Uri): String = try {
    activity.contentResolver.query(
        uri,
        arrayOf(OpenableColumns.DISPLAY_NAME),
        null,
        null,
        null,
    )?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0)?.take(200) else null }
        ?.takeIf { it.isNotBlank() }
} catch (e: Throwable) {
    // A throwing provider is treated like one reporting no name, so the placeholder still applies.
    null
} ?: "本地配置文件"
