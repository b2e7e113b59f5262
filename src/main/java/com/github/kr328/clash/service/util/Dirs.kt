/*
 * Profile folders under filesDir; resolve only builds the paths, creating nothing.
 */
package com.github.kr328.clash.service.util

import android.content.Context
import java.io.File

val Context.importedDir: File
    get() = filesDir.resolve("imported")

val Context.pendingDir: File
    get() = filesDir.resolve("pending")
