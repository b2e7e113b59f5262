package com.github.kr328.clash

import android.net.Uri

import java.io.ByteArrayOutputStream

// Reads the document as UTF-8 text, enforcing an 8 MB bound while
// streaming so an oversized document is rejected before it is fully read.
suspend fun readFileText(activity: ImportActivity, uri: Uri): String {
    val input = activity.contentResolver.openInputStream(uri)
        ?: throw IllegalStateException("无法读取文件，请重新选择")
    return input.use { stream ->
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(32 * 1024)
        while (true) {
            val read = stream.read(buffer)
            if (read < 0) break
            // Checked before writing, so an exactly 8 MB (8,388,608 byte) file passes and the
            // buffer never grows past it.
            if (output.size() + read > 8 * 1024 * 1024) {
                throw IllegalArgumentException("文件超过 8 MB，请缩小后重试")
            }
            output.write(buffer, 0, read)
        }
        // Decoding waits for the full stream, so characters split across 32 KB reads stay intact.
        output.toString("UTF-8")
    }
}
