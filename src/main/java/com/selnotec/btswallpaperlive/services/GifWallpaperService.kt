/*
 * Each engine decodes the GIF once. While the wallpaper is visible, it draws a frame on the main
 * looper about every 40 ms, choosing the frame from uptime modulo the GIF's length.
 */
package com.selnotec.btswallpaperlive.services

import android.content.Context
import android.graphics.Movie
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.service.wallpaper.WallpaperService
import com.selnotec.btswallpaperlive.utils.Utils
import java.io.File

/** Plays Downloads/image.gif, looping, as the live wallpaper. */
class GifWallpaperService : WallpaperService() {

    companion object {
        fun start(context: Context) = Utils.chooseLiveWallpaper(context, GifWallpaperService::class.java)
    }

    override fun onCreateEngine(): Engine = object : Engine(), Runnable {
        // A missing or unreadable file leaves this null, and the engine then draws nothing.
        private val movie = Movie.decodeFile(File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "image.gif").path)
        private val handler = Handler(Looper.getMainLooper())

        override fun run() {
            val movie = movie ?: return
            val canvas = surfaceHolder.lockCanvas() ?: return
            // E.g. an uptime of 123456 ms and a 1000 ms GIF give frame time 456; coerceAtLeast(1)
            // avoids dividing by a zero duration.
            movie.setTime((SystemClock.uptimeMillis() % movie.duration().coerceAtLeast(1)).toInt())
            canvas.scale(canvas.width / movie.width().toFloat(), canvas.height / movie.height().toFloat())
            movie.draw(canvas, 0f, 0f)
            surfaceHolder.unlockCanvasAndPost(canvas)
            handler.postDelayed(this, 40)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            // Removing first keeps a single pending run, so repeated visible events don't stack
            // loops.
            handler.removeCallbacks(this)
            if (visible) handler.post(this)
        }
    }
}
