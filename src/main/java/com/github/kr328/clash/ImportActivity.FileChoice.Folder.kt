package com.github.kr328.clash

internal data object `ImportActivity$FileChoice$Folder` : `ImportActivity$FileChoice`() {
    /**
     * Overridden so logs show the short name, not the backticked class name.
     */
    override fun toString(): String = "Folder"
}
