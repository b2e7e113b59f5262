package com.github.kr328.clash

import android.net.Uri
import android.provider.DocumentsContract

// Opens the picker at the parent folder of the last browsed document when
// it lives on external storage; any failure while building that folder's
// Uri simply leaves the picker without an initial folder.
suspend fun readFileInitialFolder(activity: ImportActivity): Uri? {
    val recent = activity.localFiles.lastBrowsedDocument()
    if (recent == null || recent.authority != "com.android.externalstorage.documents") return null
    return try {
        val id = DocumentsContract.getDocumentId(recent)
        val authority = recent.authority
        // Drops the last path segment: "primary:Download/a.yaml" becomes "primary:Download"; an id
        // without '/' keeps its volume, so "primary:a.yaml" becomes the root "primary:".
        DocumentsContract.buildDocumentUri(
            authority,
            id.lastIndexOf('/').let { if (it == -1) id.substring(0, id.indexOf(':') + 1) else id.substring(0, it) },
        )
    } catch (e: Throwable) {
        null
    }
}
