/*
 * A SQLite helper at schema version 1 with a single instance created by init. db returns the
 * writable connection and throws if init has not run. The imported and pending tables share one
 * schema, so ImportedDao serves both.
 */
package com.github.kr328.clash.service.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The service's records: imported and pending profiles (same columns) and node selections.
 */
internal class Database(context: Context) : SQLiteOpenHelper(context, "service.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        listOf("imported", "pending").forEach {
            db.execSQL(
                "CREATE TABLE $it (uuid TEXT PRIMARY KEY NOT NULL, name TEXT NOT NULL, type TEXT NOT NULL, source TEXT NOT NULL, " +
                    "interval INTEGER NOT NULL, age_secret_key TEXT, upload INTEGER NOT NULL, download INTEGER NOT NULL, " +
                    "total INTEGER NOT NULL, expire INTEGER NOT NULL, created INTEGER NOT NULL)"
            )
        }
        // The composite key is what lets INSERT OR REPLACE in SelectionDao keep one row per
        // profile and group.
        db.execSQL("CREATE TABLE selections (uuid TEXT NOT NULL, proxy TEXT NOT NULL, selected TEXT NOT NULL, PRIMARY KEY (uuid, proxy))")
    }

    /**
     * No migrations exist, so an upgrade leaves the tables as they are.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    companion object {
        @Volatile
        private var instance: Database? = null

        fun init(context: Context) {
            // The application context is kept so the helper does not hold an activity.
            instance = Database(context.applicationContext)
        }

        val db: SQLiteDatabase
            get() = instance!!.writableDatabase
    }
}
