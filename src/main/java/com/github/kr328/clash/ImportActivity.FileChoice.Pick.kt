package com.github.kr328.clash

import android.net.Uri

/**
 * One file picked from the scanned list, identified by its entry's URI.
 */
internal data class `ImportActivity$FileChoice$Pick`(
    val uri: Uri,
) : `ImportActivity$FileChoice`() {
    override fun toString(): String = "Pick(uri=$uri)"
}
