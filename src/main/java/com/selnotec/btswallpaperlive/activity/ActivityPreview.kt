/*
 * Full-screen still-image preview: Glide loads the URL from the "image" extra into a bare
 * ImageView.
 */
package com.selnotec.btswallpaperlive.activity

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.selnotec.btswallpaperlive.network.MainViewModel

class ActivityPreview : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val image = ImageView(this)
        setContentView(image)
        // Item URLs name localhost, which is swapped for HOST here; a missing extra throws.
        Glide.with(this).load(intent.getStringExtra("image")!!.replace("localhost", MainViewModel.HOST)).into(image)
    }
}
