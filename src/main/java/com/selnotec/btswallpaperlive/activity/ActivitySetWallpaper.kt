/*
 * Glide fills the ImageView asynchronously, and the tap handler reads whatever drawable is shown,
 * so the wallpaper is the picture already loaded, not a fresh download.
 */
package com.selnotec.btswallpaperlive.activity

import android.app.Activity
import android.app.WallpaperManager
import android.os.Bundle
import android.widget.ImageView
import androidx.core.graphics.drawable.toBitmap
import com.bumptech.glide.Glide
import com.selnotec.btswallpaperlive.R
import com.selnotec.btswallpaperlive.network.MainViewModel

/** Shows the image at the "image" URL and sets it as the device wallpaper when it is tapped. */
class ActivitySetWallpaper : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.tap_to_set)
        val image = ImageView(this)
        setContentView(image)
        Glide.with(this).load(intent.getStringExtra("image")!!.replace("localhost", MainViewModel.HOST)).into(image)
        image.setOnClickListener {
            // This is null until Glide delivers, so an early tap does nothing; toBitmap then draws
            // the drawable at its intrinsic size.
            image.drawable?.let {
                WallpaperManager.getInstance(this).setBitmap(it.toBitmap())
                App.toast(getString(R.string.wallpaper_set))
            }
        }
    }
}
