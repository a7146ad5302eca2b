// Replacement for PRDownloader, which no registry serves here: the members the app calls. Progress
// comes from the download's thread, the end on the main thread.
package com.downloader

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

object PRDownloader {
    fun download(url: String, dirPath: String, fileName: String) = DownloadRequest(url, File(dirPath, fileName))
}

class Progress(val currentBytes: Long, val totalBytes: Long)

fun interface OnProgressListener {
    fun onProgress(progress: Progress)
}

class Error(val responseCode: Int, val serverErrorMessage: String?, val connectionException: IOException?) {
    val isServerError get() = responseCode != 0
    val isConnectionError get() = connectionException != null
}

class DownloadRequest(private val url: String, private val file: File) {
    private var progressListener: OnProgressListener? = null

    fun build() = this

    fun setOnProgressListener(listener: OnProgressListener) = apply { progressListener = listener }

    /**
     * Runs the download on a new thread and returns that Thread, whereas the library returns an
     * int download id; pause, resume and cancel are absent here.
     */
    fun start(listener: OnDownloadListener) = thread {
        val error = try {
            val connection = URL(url).openConnection() as HttpURLConnection
            if (connection.responseCode / 100 != 2) {
                Error(connection.responseCode, connection.responseMessage, null)
            } else {
                file.parentFile!!.mkdirs()
                connection.inputStream.use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var done = 0L
                        generateSequence { input.read(buffer).takeIf { it >= 0 } }.forEach {
                            output.write(buffer, 0, it)
                            done += it
                            progressListener?.onProgress(Progress(done, connection.contentLengthLong))
                        }
                    }
                }
                null
            }
        } catch (e: IOException) {
            Error(0, null, e)
        }
        Handler(Looper.getMainLooper()).post { if (error == null) listener.onDownloadComplete() else listener.onError(error) }
    }
}
