package com.selnotec.btswallpaperlive.activity

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide

/** Shows the image at the "image" URL full screen. */
class ActivityPreview : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val image = ImageView(this)
        setContentView(image)
        Glide.with(this).load(intent.getStringExtra("image")).into(image)
    }
}
