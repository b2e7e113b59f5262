/*
 * Adds a content URI to the recent-files list kept in the activity's preferences. Non-content
 * URIs, and tree URIs whose document id can't be read, are refused first. Read access must be
 * retained before anything is written. The method returns true only when the URI was stored.
 */
package com.github.kr328.clash

import android.content.ContentResolver
import android.net.Uri
import android.provider.DocumentsContract
import org.json.JSONArray

class RememberRecentFile(
    private val activity: ImportActivity,
    private val uri: Uri,
    private val fromBrowser: Boolean
) {
    fun remember(): Boolean {
        val localFiles = activity.localFiles
        var ok = false
        if (uri.scheme != ContentResolver.SCHEME_CONTENT) return false
        if (DocumentsContract.isTreeUri(uri) && runCatching { DocumentsContract.getDocumentId(uri) }.isFailure) {
            return false
        }
        if (localFiles.retainReadAccess(uri)) {
            // The new URI goes first, then up to 12 stored entries. `distinct` drops its older
            // copy, and the list is capped at 12. Example: if the URI was fifth of 12, it moves to
            // the front and the list stays at 12.
            val recent = (listOf(uri.toString()) + localFiles.storedUris("recent_files").take(12))
                .distinct().take(12)
            localFiles.preferences.edit().apply {
                putString("recent_files", JSONArray(recent).toString())
                if (fromBrowser) putString("last_browsed_document", uri.toString())
                apply()
            }
            // Runs only after the updated list has been saved.
            localFiles.releaseUnusedOwnedGrants()
            ok = true
        } else {
            ok = false
        }
        return ok
    }
}
