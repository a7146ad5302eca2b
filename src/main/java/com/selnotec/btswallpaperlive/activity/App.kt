/*
 * Process-wide setup: onCreate records the instance, initialises Prefs on the default shared
 * preferences and opens the "favourites" table, so both lateinit fields throw if read before it
 * runs.
 */
package com.selnotec.btswallpaperlive.activity

import android.app.Application
import android.util.Log
import android.widget.Toast
import com.ali77gh.easydata.sqlite.EasyTable
import com.pixplicity.easyprefs.library.Prefs
import com.selnotec.btswallpaperlive.base.handler
import com.selnotec.btswallpaperlive.model.ModelLatest

class App : Application() {

    companion object {
        lateinit var instance: App
        lateinit var database: EasyTable<ModelLatest.Data>

        /** Shows [text] from any thread: Glide calls some listeners on its own. */
        fun toast(text: String) = handler { Toast.makeText(instance, text, Toast.LENGTH_SHORT).show() }

        fun log(text: String) = Log.d("App", text)
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Prefs.Builder().setContext(this).setUseDefaultSharedPreference(true).build()
        // Each row stores one ModelLatest.Data, keyed by its id.
        database = EasyTable(this, "favourites", ModelLatest.Data::class.java)
    }
}
