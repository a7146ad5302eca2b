/*
 * Each engine makes a MediaPlayer when its surface is created and releases it when the surface
 * goes; prepare runs synchronously inside that callback.
 */
package com.selnotec.btswallpaperlive.services

import android.content.Context
import android.media.MediaPlayer
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import com.pixplicity.easyprefs.library.Prefs
import com.selnotec.btswallpaperlive.utils.Utils

/** Plays the file named in Prefs "video_file", looping and muted, as the live wallpaper. */
class VideoWallpaperService : WallpaperService() {

    companion object {
        fun start(context: Context) = Utils.chooseLiveWallpaper(context, VideoWallpaperService::class.java)
    }

    override fun onCreateEngine(): Engine = object : Engine() {
        private var player: MediaPlayer? = null

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            player = MediaPlayer().apply {
                setSurface(holder.surface)
                // The path is read for each new surface, so a changed pref applies only to later
                // surfaces.
                setDataSource(Prefs.getString("video_file", ""))
                isLooping = true
                setVolume(0f, 0f)
                // prepare blocks until the source is ready, and start must come after it.
                prepare()
                start()
            }
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            player?.release()
        }
    }
}
