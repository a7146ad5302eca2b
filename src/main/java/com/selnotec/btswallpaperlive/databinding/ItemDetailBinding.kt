/*
 * Hand-written view binding for the item_detail row: the constructor looks up every child by id
 * once, and callers keep the binding to reach those views later.
 */
package com.selnotec.btswallpaperlive.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.viewbinding.ViewBinding
import com.selnotec.btswallpaperlive.R

class ItemDetailBinding(override val root: View) : ViewBinding {
    /**
     * The fields are non-null, so a layout that lacks one of these ids makes construction throw.
     */
    val detailImage: ImageView = root.findViewById(R.id.detailImage)
    val wallpaperPremium: View = root.findViewById(R.id.wallpaperPremium)
    val buttonPlay: View = root.findViewById(R.id.buttonPlay)
    val buttonApply: View = root.findViewById(R.id.buttonApply)
    val buttonDownload: View = root.findViewById(R.id.buttonDownload)
    val buttonHashtag: View = root.findViewById(R.id.buttonHashtag)
    val buttonFavourite: ImageView = root.findViewById(R.id.buttonFavourite)
    val layoutPreview: View = root.findViewById(R.id.layoutPreview)
    val layoutProgress: View = root.findViewById(R.id.layoutProgress)
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)

    companion object {
        // Inflates detached so the parent's LayoutParams apply, then adds the view only when
        // attachToParent is true and parent is non-null.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemDetailBinding(inflater.inflate(R.layout.item_detail, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
