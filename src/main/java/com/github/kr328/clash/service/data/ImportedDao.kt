/*
 * Maps Imported to rows of the table named at construction, imported or pending, and goes through
 * Database.db on each call. insert is an upsert keyed by uuid that sets created only on the first
 * insert. queryAllUUIDs orders by created, falling back to rowid.
 */
package com.github.kr328.clash.service.data

import android.content.ContentValues
import android.database.Cursor
import com.github.kr328.clash.service.model.Profile
import java.util.UUID

/**
 * Imported profiles; `PendingDao()` is the same store over the pending (being edited) copies.
 */
class ImportedDao(private val table: String = "imported") {
    fun queryByUUID(uuid: UUID): Imported? =
        Database.db.rawQuery("SELECT * FROM $table WHERE uuid = ?", arrayOf(uuid.toString())).use { if (it.moveToFirst()) it.imported() else null }

    /** Oldest first. */
    fun queryAllUUIDs(): List<UUID> =
        Database.db.rawQuery("SELECT uuid FROM $table ORDER BY created, rowid", null).use { cursor ->
            generateSequence { if (cursor.moveToNext()) UUID.fromString(cursor.getString(0)) else null }.toList()
        }

    fun insert(imported: Imported) {
        val values = ContentValues().apply {
            put("name", imported.name)
            put("type", imported.type.name)
            put("source", imported.source)
            put("interval", imported.interval)
            // A null key is stored as SQL NULL and read back as null.
            put("age_secret_key", imported.ageSecretKey)
            put("upload", imported.upload)
            put("download", imported.download)
            put("total", imported.total)
            put("expire", imported.expire)
        }
        // An existing row keeps its creation time, so the order of queryAllUUIDs stays stable.
        if (Database.db.update(table, values, "uuid = ?", arrayOf(imported.uuid.toString())) == 0) {
            values.put("uuid", imported.uuid.toString())
            values.put("created", System.currentTimeMillis())
            Database.db.insertOrThrow(table, null, values)
        }
    }

    fun remove(uuid: UUID) {
        Database.db.delete(table, "uuid = ?", arrayOf(uuid.toString()))
    }

    /**
     * valueOf throws for a type name that is not in Profile.Type. getColumnIndexOrThrow needs the
     * query to select every column, as SELECT * does.
     */
    private fun Cursor.imported() = Imported(
        UUID.fromString(getString(getColumnIndexOrThrow("uuid"))),
        getString(getColumnIndexOrThrow("name")),
        Profile.Type.valueOf(getString(getColumnIndexOrThrow("type"))),
        getString(getColumnIndexOrThrow("source")),
        getLong(getColumnIndexOrThrow("interval")),
        getString(getColumnIndexOrThrow("age_secret_key")),
        getLong(getColumnIndexOrThrow("upload")),
        getLong(getColumnIndexOrThrow("download")),
        getLong(getColumnIndexOrThrow("total")),
        getLong(getColumnIndexOrThrow("expire")),
    )
}

/**
 * The same DAO, pointed at the pending table.
 */
fun PendingDao() = ImportedDao("pending")
