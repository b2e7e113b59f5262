/*
 * Reads, upserts and deletes node choices in the selections table, keyed by profile and group.
 */
package com.github.kr328.clash.service.data

import java.util.UUID

class SelectionDao {
    fun querySelections(uuid: UUID): List<Selection> =
        Database.db.rawQuery("SELECT proxy, selected FROM selections WHERE uuid = ? ORDER BY rowid", arrayOf(uuid.toString())).use { cursor ->
            generateSequence { if (cursor.moveToNext()) Selection(uuid, cursor.getString(0), cursor.getString(1)) else null }.toList()
        }

    /** One row per profile and group: a new choice replaces the old one. */
    fun setSelections(selections: List<Selection>) {
        // Each row is a separate statement, and no transaction is opened here.
        selections.forEach {
            Database.db.execSQL("INSERT OR REPLACE INTO selections (uuid, proxy, selected) VALUES (?, ?, ?)", arrayOf(it.uuid.toString(), it.proxy, it.selected))
        }
    }

    fun removeSelections(uuid: UUID) {
        Database.db.delete("selections", "uuid = ?", arrayOf(uuid.toString()))
    }
}
