package com.github.kr328.clash

import android.content.ContentResolver
import android.net.Uri
import android.provider.DocumentsContract

// Remembers a readable content tree Uri as the search folder and releases
// owned grants that are no longer used.
suspend fun rememberSearchFolder(activity: ImportActivity, folder: Uri): Boolean {
    val files = activity.localFiles
    // Retention is tried only for a content tree Uri, and the folder is stored only when retention
    // succeeds.
    if (folder.scheme != ContentResolver.SCHEME_CONTENT || !DocumentsContract.isTreeUri(folder)
        || !files.retainReadAccess(folder)
    ) return false
    files.preferences.edit().putString("search_folder", folder.toString()).apply()
    files.releaseUnusedOwnedGrants()
    return true
}
