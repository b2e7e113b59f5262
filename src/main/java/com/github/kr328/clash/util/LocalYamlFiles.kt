package com.github.kr328.clash.util

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.provider.DocumentsContract
import org.json.JSONArray

// The local YAML / YML files the import screen offers: the recently chosen files and the files in the one
// granted folder, newest first. It keeps the persisted read grants it took and releases those no longer used.
// Every call does blocking I/O; a revoked or vanished source simply yields nothing.
class LocalYamlFiles(private val context: Context) {
    data class Entry(val uri: Uri, val name: String, val modified: Long, val size: Long)

    data class ScanResult(val message: String, val entries: List<Entry>, val folderAvailable: Boolean)

    // Keys: "recent_files" (JSON array, newest first), "search_folder" (tree), "last_browsed_document",
    // "owned_grants" (the grants this class took).
    val preferences: SharedPreferences = context.getSharedPreferences("local_yaml_files", Context.MODE_PRIVATE)

    fun scan(): ScanResult {
        val folder = preferences.getString("search_folder", null)?.let(Uri::parse)
        val recent = storedUris("recent_files").mapNotNull { query(Uri.parse(it), null)?.firstOrNull() }
        val children = folder?.takeIf { granted(it) }?.let {
            query(DocumentsContract.buildChildDocumentsUriUsingTree(it, DocumentsContract.getTreeDocumentId(it)), it)
        }
        val entries = (recent + children.orEmpty())
            .filter { it.name.endsWith(".yaml", true) || it.name.endsWith(".yml", true) }
            // A picked document and the same document found under the folder's tree are one file.
            .distinctBy { entry -> entry.uri.authority to runCatching { DocumentsContract.getDocumentId(entry.uri) }.getOrDefault(entry.uri.toString()) }
            .sortedByDescending { it.modified }
        val message = when {
            entries.isNotEmpty() -> "找到 ${entries.size} 个 YAML / YML 文件"
            folder == null -> "尚未选择扫描文件夹"
            children == null -> "扫描文件夹已无法读取，请重新选择"
            else -> "扫描文件夹中暂无 YAML / YML 文件"
        }
        return ScanResult(message, entries, children != null)
    }

    // A grant on the uri itself or on the tree it was found in counts; otherwise a persistable grant is
    // taken and recorded as owned.
    fun retainReadAccess(uri: Uri): Boolean {
        if (granted(uri) || treeOf(uri)?.let { granted(it) } == true) return true
        return try {
            context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            preferences.edit().putStringSet("owned_grants", owned() + uri.toString()).apply()
            true
        } catch (e: SecurityException) {
            false
        }
    }

    fun storedUris(key: String): List<String> = runCatching {
        val array = JSONArray(preferences.getString(key, null) ?: "[]")
        List(array.length()) { array.getString(it) }
    }.getOrDefault(emptyList())

    fun lastBrowsedDocument(): Uri? = preferences.getString("last_browsed_document", null)?.let(Uri::parse)

    // Keeps the owned grants of the search folder, the last browsed document, the recent files and their
    // trees; releases the rest so the platform's limit on persisted grants stays free.
    fun releaseUnusedOwnedGrants() {
        val recent = storedUris("recent_files")
        val used = recent + recent.mapNotNull { treeOf(Uri.parse(it))?.toString() } +
            listOfNotNull(preferences.getString("search_folder", null), preferences.getString("last_browsed_document", null))
        val (keep, release) = owned().partition { it in used }
        release.forEach {
            runCatching {
                context.contentResolver.releasePersistableUriPermission(Uri.parse(it), Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }
        preferences.edit().putStringSet("owned_grants", keep.toSet()).apply()
    }

    private fun owned(): Set<String> = preferences.getStringSet("owned_grants", null).orEmpty()

    private fun granted(uri: Uri) = context.contentResolver.persistedUriPermissions.any { it.uri == uri && it.isReadPermission }

    private fun treeOf(uri: Uri): Uri? = runCatching {
        DocumentsContract.buildTreeDocumentUri(uri.authority, DocumentsContract.getTreeDocumentId(uri))
    }.getOrNull()?.takeIf { DocumentsContract.isTreeUri(uri) }

    // Rows of a document (tree == null) or of a folder's children (built under the tree); directories are
    // skipped. Null when the provider refuses or is gone.
    private fun query(uri: Uri, tree: Uri?): List<Entry>? = try {
        context.contentResolver.query(uri, COLUMNS, null, null, null)?.use { cursor ->
            val entries = mutableListOf<Entry>()
            while (cursor.moveToNext()) {
                if (cursor.getString(2) == DocumentsContract.Document.MIME_TYPE_DIR) continue
                entries += Entry(
                    if (tree == null) uri else DocumentsContract.buildDocumentUriUsingTree(tree, cursor.getString(0)),
                    cursor.getString(1) ?: continue,
                    if (cursor.isNull(3)) 0L else cursor.getLong(3),
                    if (cursor.isNull(4)) -1L else cursor.getLong(4),
                )
            }
            entries
        }
    } catch (e: Exception) {
        null
    }

    private companion object {
        val COLUMNS = arrayOf(
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
            DocumentsContract.Document.COLUMN_SIZE,
        )
    }
}
