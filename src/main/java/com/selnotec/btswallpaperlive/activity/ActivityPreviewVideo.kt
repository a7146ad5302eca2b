/*
 * Plays the path in the "image" extra in a full-screen VideoView, looping.
 */
package com.selnotec.btswallpaperlive.activity

import android.app.Activity
import android.os.Bundle
import android.widget.VideoView

class ActivityPreviewVideo : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val video = VideoView(this)
        setContentView(video)
        // The MediaPlayer only exists once prepared, so looping is set there.
        video.setOnPreparedListener { it.isLooping = true }
        video.setVideoPath(intent.getStringExtra("image"))
        video.start()
    }
}
