/*
 * Binds wallpaper detail cards in a list. Each card loads its image with Glide, and only once that
 * image is ready does it show and wire up the apply, hashtag, download, favourite and preview
 * actions. Items whose premium value is non-zero play a reward ad before apply or download runs.
 * Apply is routed by item.type: a GIF is downloaded and then the GIF wallpaper service starts; a
 * VIDEO is fetched to one fixed file whose path is stored before the video service starts; any
 * other type opens a set-wallpaper screen. Favourites are toggled against App.database, and
 * downloads are reported through the MainViewModel.
 */
package com.selnotec.btswallpaperlive.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.selnotec.btswallpaperlive.R
import com.selnotec.btswallpaperlive.activity.ActivityPreview
import com.selnotec.btswallpaperlive.activity.ActivityPreviewVideo
import com.selnotec.btswallpaperlive.activity.ActivitySetWallpaper
import com.selnotec.btswallpaperlive.activity.App
import com.selnotec.btswallpaperlive.base.BaseRVAdapter
import com.selnotec.btswallpaperlive.base.BaseViewHolder
import com.selnotec.btswallpaperlive.base.corMain
import com.selnotec.btswallpaperlive.base.handler
import com.selnotec.btswallpaperlive.databinding.ItemDetailBinding
import com.selnotec.btswallpaperlive.dialog.DialogHashtag
import com.selnotec.btswallpaperlive.dialog.DialogProgress
import com.selnotec.btswallpaperlive.model.ModelLatest
import com.selnotec.btswallpaperlive.network.MainViewModel
import com.selnotec.btswallpaperlive.services.GifWallpaperService
import com.selnotec.btswallpaperlive.services.VideoWallpaperService
import com.selnotec.btswallpaperlive.utils.AdsUtils
import com.selnotec.btswallpaperlive.utils.Utils
import com.pixplicity.easyprefs.library.Prefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.util.UUID

/**
 * Adapter over ModelLatest.Data items whose viewModel is used only to report downloads through
 * addView.
 */
class AdapterDetail(val viewModel: MainViewModel) :
    BaseRVAdapter<ModelLatest.Data, ItemDetailBinding>() {


    /**
     * Inflates a fresh binding without attaching it, because the list attaches item views itself.
     */
    override fun viewHolder(parent: ViewGroup): BaseViewHolder<ItemDetailBinding> {
        return BaseViewHolder(
            ItemDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }


    /**
     * Runs for each bind. Every click listener is set inside Glide's ready callback, so a card has
     * no working actions until its image has loaded.
     */
    override fun convert(holder: ItemDetailBinding, item: ModelLatest.Data, position: Int) {
        val context = holder.root.context

        holder.apply {
            // Initial UI setup
            wallpaperPremium.isVisible = item.premium != 0
            // The type check is an exact, case-sensitive match, so only "VIDEO" shows the play
            // button.
            buttonPlay.isVisible = item.type == "VIDEO"

            // Set favorite button state
            setIsFavourite(position, this)

            // Load image using Glide with placeholder
            Glide.with(detailImage)
                .load(item.image.replace("localhost", MainViewModel.HOST))
                .placeholder(R.drawable.placeholder)
                .listener(object : RequestListener<Drawable> {
                    // Returning false leaves failure handling to Glide. The placeholder stays and
                    // none of this card's action listeners are set.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        return false
                    }

                    // Returning false here lets Glide still put the drawable into detailImage; the
                    // callback only adds the UI wiring.
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        corMain {
                            // Show buttons and preview layout after image loads
                            buttonDownload.isVisible = true
                            buttonHashtag.isVisible = true
                            layoutPreview.isVisible = true

                            buttonApply.setOnClickListener {
                                // Held as a lambda so the same routing can run at once for free
                                // items or later from the reward callback.
                                val applyWallpaper = {
                                    when (item.type) {
                                        "GIF" -> setWallpaperAsGif(item.image.replace("localhost", MainViewModel.HOST), context)
                                        "VIDEO" -> {
                                            // The path is saved under "video_file" in Prefs before
                                            // the service starts, so it is stored by the time the
                                            // service is launched.
                                            downloadVideoToCache(item.image, context, holder) { videoPath ->
                                                Prefs.putString("video_file", videoPath)
                                                VideoWallpaperService.start(context)
                                            }
                                        }
                                        else -> {
                                            // Unlike the GIF and video branches, this passes
                                            // item.image without replacing "localhost" with the
                                            // host.
                                            val postBundle = Bundle().apply {
                                                putString("image", item.image)
                                            }
                                            context.startActivity(Intent(context, ActivitySetWallpaper::class.java).apply {
                                                flags = 0
                                                putExtras(postBundle)
                                            })
                                        }
                                    }
                                }
                                // A premium value of 0 means free. Any other value, including
                                // negatives, goes through the reward ad.
                                if (item.premium == 0) {
                                    applyWallpaper() // Non-premium: directly apply
                                } else {
                                    // Premium: show reward ad, apply only after reward
                                    AdsUtils.showReward(context as Activity) {
                                        applyWallpaper()
                                    }
                                }
                            }

                            // Hashtag button
                            buttonHashtag.setOnClickListener {
                                val tags = ArrayList<String>()
                                // Tags are split on commas with no trimming, so "a, b" gives " b"
                                // with its space, and an empty tags string gives one empty tag.
                                tags.addAll(item.tags.split(","))
                                DialogHashtag(context, tags).show()
                            }

                            // Download button
                            buttonDownload.setOnClickListener {
                                // addDownload runs before the download starts, so the download is
                                // counted even if the file transfer later fails.
                                if (item.premium == 0) {
                                    addDownload(item.id)
                                    downloadWallpaper(item.image, context)
                                } else {
                                    AdsUtils.showReward(context as Activity) {
                                        addDownload(item.id)
                                        downloadWallpaper(item.image, context)
                                    }
                                }
                            }

                            // Favorite button
                            buttonFavourite.setOnClickListener {
                                // Uses the position captured at bind time to find the item in
                                // data.
                                setFavourite(position, this@apply)
                            }

                            // Root click for preview
                            root.setOnClickListener {
                                // Video previews must finish downloading to the local cache first,
                                // and the preview screen gets the local path. Other types pass the
                                // remote image string straight through.
                                if (item.type == "VIDEO") {
                                    downloadVideoToCache(item.image, context, holder) { videoPath ->
                                        val bundle = Bundle().apply {
                                            putString("image", videoPath)
                                        }
                                        context.startActivity(
                                            Intent(context, ActivityPreviewVideo::class.java).apply {
                                                flags = 0
                                                putExtras(bundle)
                                            },
                                        )
                                    }
                                } else {
                                    val bundle = Bundle().apply {
                                        putString("image", item.image)
                                    }
                                    context.startActivity(
                                        Intent(context, ActivityPreview::class.java).apply {
                                            flags = 0
                                            putExtras(bundle)
                                        },
                                    )
                                }
                            }
                        }
                        return false
                    }
                })
                .into(detailImage)
        }
    }

    /**
     * Sends the item id under the key "id" to viewModel.addView.
     */
    private fun addDownload(id: String) {
        val param = HashMap<String, String>()
        param["id"] = id
        viewModel.addView(param)
    }

    /*setup favourite button*/
    private fun setIsFavourite(position: Int, holder: ItemDetailBinding) {
        // Favourite state is inferred from exceptions. If the lookup or the read of .image throws
        // anything, the heart is shown empty; otherwise it is filled.
        val id = data[position].id
        try {
            App.database.getById(id).image
            holder.buttonFavourite.setImageResource(R.drawable.ic_detail_love_fill)
        } catch (e: Exception) {
            holder.buttonFavourite.setImageResource(R.drawable.ic_detail_love)
        }
    }

    /**
     * Toggles the favourite. A successful insert marks the item as a favourite. If the insert
     * throws, the item is treated as already saved: it is deleted and the heart is cleared.
     */
    private fun setFavourite(position: Int, holder: ItemDetailBinding) {
        try {
            App.database.insert(data[position])
            holder.buttonFavourite.setImageResource(R.drawable.ic_detail_love_fill)
            App.toast(context.getString(R.string.favourite_added))
        } catch (e: Exception) {
            App.database.delete(data[position].id)
            holder.buttonFavourite.setImageResource(R.drawable.ic_detail_love)
            App.toast(context.getString(R.string.favourite_remove))
        }
    }


    /**
     * Every video goes to the same file name in the app's external "VIDEO" directory, so each
     * download replaces the previous one. The !! throws if that directory is unavailable. The
     * callback runs only on success.
     */
    private fun downloadVideoToCache(url: String, context: Context, holder: ItemDetailBinding, callback: (String) -> Unit) {
        val videoDir = context.getExternalFilesDir("VIDEO")!!
        val videoUrl = url.replace("localhost", MainViewModel.HOST)
        val fileName = "video_wallpaper.mp4"

        // Hides play and shows the progress layout while downloading; both are restored on
        // completion or error.
        holder.progressBar.max = 100
        holder.buttonPlay.isVisible = false
        holder.layoutProgress.isVisible = true

        PRDownloader.download(videoUrl, videoDir.absolutePath, fileName)
            .build()
            .setOnProgressListener { progress ->
                handler {
                    // The multiply comes before the divide to keep integer precision. For
                    // 2,500,000 of 10,000,000 bytes: 250,000,000 / 10,000,000 = 25. Dividing first
                    // would give 0.
                    val percent = progress.currentBytes * 100 / progress.totalBytes
                    holder.progressBar.progress = percent.toInt()
                }
            }
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    holder.buttonPlay.isVisible = true
                    holder.layoutProgress.isVisible = false

                    // Rebuilds the path from the same directory and fixed name passed to
                    // PRDownloader.
                    val videoFile = File(videoDir, fileName)
                    callback(videoFile.absolutePath)
                }

                // On failure the callback is never invoked, so neither the video service nor the
                // preview starts.
                override fun onError(error: Error?) {
                    App.toast(context.getString(R.string.download_failed))
                    holder.buttonPlay.isVisible = true
                    holder.layoutProgress.isVisible = false
                }
            })
    }

    /**
     * Downloads the GIF to a fixed "image.gif" in the app's external Downloads directory,
     * replacing any earlier file, then starts the GIF service. The progress dialog is dismissed on
     * every outcome.
     */
    private fun setWallpaperAsGif(gifUrl: String, context: Context) {
        val loadingDialog = DialogProgress(context)
        loadingDialog.show()
        val externalDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
        val fileName = "image.gif"

        PRDownloader.download(gifUrl, externalDir.absolutePath, fileName)
            .build()
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    try {
                        // The service is started only after the download completes, so the GIF
                        // file exists by the time it is launched.
                        GifWallpaperService.start(context)
                        loadingDialog.dismiss()
                    } catch (e: Exception) {
                        App.toast(context.getString(R.string.something_error))
                        loadingDialog.dismiss()
                    }
                }

                override fun onError(error: Error?) {
                    App.toast(context.getString(R.string.something_error))
                    loadingDialog.dismiss()
                }
            })
    }


    /**
     * Shows a progress dialog, then waits 2000 ms before Glide starts fetching. The !! on
     * Looper.myLooper() requires the calling thread to have a looper, as the click handlers here
     * do.
     */
    fun downloadWallpaper(url: String, context: Context) {
        val loadingDialog = DialogProgress(context)
        loadingDialog.show()
        Handler(Looper.myLooper()!!).postDelayed({
            Glide.with(context)
                .download(url.replace("localhost", MainViewModel.HOST))
                .listener(object : RequestListener<File> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<File>?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // On failure, shows a toast and closes the dialog; nothing is written.
                        App.toast(context.getString(R.string.download_failed))
                        loadingDialog.dismiss()
                        return false
                    }


                    override fun onResourceReady(
                        resource: File,
                        model: Any?,
                        target: Target<File>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // Saves Glide's cached file under a random UUID name with a ".png"
                        // extension, whatever the source format. The dialog closes and the toast
                        // shows only after Utils.downloadFile returns.
                        CoroutineScope(Dispatchers.Main).launch {
                            Utils.downloadFile(
                                context,
                                Utils.getBytesFromFile(resource),
                                UUID.randomUUID().toString() + ".png",
                            )
                            loadingDialog.dismiss()
                            App.toast(context.getString(R.string.download_success))
                        }
                        return false
                    }
                }).submit()
        }, 2000)
    }

    /**
     * Saves to the root of external storage under a random name that keeps the URL's extension.
     * The URL must contain a dot: for ".../pic.jpg" the extension is ".jpg", dot included.
     */
    private fun downloadToInternal(url: String, context: Context, holder: ItemDetailBinding) {
        val index = url.lastIndexOf(".")
        val extension = url.substring(index)
        val rootDir = Environment.getExternalStorageDirectory().absolutePath
        val filename = UUID.randomUUID().toString() + extension
        App.log(url)

        // Progress events only set max to 100 and show the progress layout; the bar's value is not
        // changed here.
        PRDownloader.download(url, rootDir, filename).build().setOnProgressListener { progress ->
            holder.progressBar.max = 100
            holder.layoutProgress.isVisible = true
        }.start(object : OnDownloadListener {
            override fun onDownloadComplete() {
                holder.layoutProgress.isVisible = false
                App.toast(context.getString(R.string.download_success))
                // Asks the media scanner to index the new file so it can appear in media apps; the
                // scan result is ignored.
                MediaScannerConnection.scanFile(context, arrayOf(File(rootDir, filename).absolutePath), null) { _, _ -> }
            }

            override fun onError(error: Error) {
                holder.layoutProgress.isVisible = false
                // Logs each field of the downloader's error before hiding progress and showing the
                // failure toast.
                Log.e("pr downloader", "download error: ${error.serverErrorMessage}")
                Log.e("pr downloader", "download error: ${error.isServerError}")
                Log.e("pr downloader", "download error: ${error.connectionException}")
                Log.e("pr downloader", "download error: ${error.isConnectionError}")
                Log.e("pr downloader", "download error: ${error.responseCode}")
                App.toast(context.getString(R.string.download_failed))
            }
        })
    }
}
