package com.github.kr328.clash

import android.net.Uri

/**
 * The chooser's result; a null FileChoice means the user picked nothing.
 */
internal sealed class FileChoice {
    data object Browse : FileChoice()

    data object Folder : FileChoice()

    /**
     * One file picked from the scanned list, identified by its entry's URI.
     */
    data class Pick(
        val uri: Uri,
    ) : FileChoice()
}
