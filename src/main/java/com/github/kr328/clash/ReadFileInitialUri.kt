package com.github.kr328.clash

import android.net.Uri

// The last browsed document, used as the picker's initial location.
suspend fun readFileInitialUri(activity: ImportActivity): Uri? = activity.localFiles.lastBrowsedDocument()
