/*
 * Helpers that save bytes into the public Pictures folder, read a file whole, and open the system
 * preview for a live wallpaper service.
 */
package com.selnotec.btswallpaperlive.utils

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Environment
import java.io.File

object Utils {
    fun downloadFile(context: Context, bytes: ByteArray, name: String) {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // mkdirs does nothing when the folder exists; writeBytes overwrites any file with the same
        // name.
        dir.mkdirs()
        File(dir, name).writeBytes(bytes)
    }

    fun getBytesFromFile(file: File) = file.readBytes()

    fun chooseLiveWallpaper(context: Context, service: Class<*>) = context.startActivity(
        Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
            .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(context, service)),
    )
}
