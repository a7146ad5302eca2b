// Replacement for easydata's SQLite table, which no registry here serves: the members the app
// calls, on Android's SQLite, each model stored as JSON under its id. getById throws when the id is
// absent, insert when it is present.
package com.ali77gh.easydata.sqlite

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson

class EasyTable<T : Model>(context: Context, private val name: String, private val type: Class<T>) :
    SQLiteOpenHelper(context, "$name.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) = db.execSQL("CREATE TABLE $name (id TEXT PRIMARY KEY, json TEXT)")

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun getById(id: String): T = readableDatabase.rawQuery("SELECT json FROM $name WHERE id = ?", arrayOf(id)).use {
        if (!it.moveToFirst()) throw NoSuchElementException(id)
        Gson().fromJson(it.getString(0), type)
    }

    fun insert(model: T) = writableDatabase.insertOrThrow(name, null, ContentValues().apply {
        put("id", model.id)
        put("json", Gson().toJson(model))
    })

    fun delete(id: String) = writableDatabase.delete(name, "id = ?", arrayOf(id))
}
