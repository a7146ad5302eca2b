/*
 * Small HTTP client: each request gets its own thread, POSTs its form when one is given and
 * otherwise GETs, then posts the body to the callback on the main thread. I/O errors are only
 * logged, and in that case the callback never runs.
 */
package com.selnotec.btswallpaperlive.network

import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.selnotec.btswallpaperlive.activity.App
import com.selnotec.btswallpaperlive.base.handler
import com.selnotec.btswallpaperlive.model.ModelLatest
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

class MainViewModel : ViewModel() {

    companion object {
        /** The server's host, put in place of "localhost" in item URLs. */
        const val HOST = "127.0.0.1"
        const val BASE_URL = "http://$HOST:8765/"
    }

    fun latest(callback: (List<ModelLatest.Data>) -> Unit) =
        request("latest", "") { callback(Gson().fromJson(it, ModelLatest::class.java).data) }

    fun addView(params: HashMap<String, String>) =
        request("addView", params.map { (key, value) -> "$key=$value" }.joinToString("&")) {}

    private fun request(path: String, form: String, onResult: (String) -> Unit) = thread {
        try {
            val connection = URL(BASE_URL + path).openConnection() as HttpURLConnection
            if (form.isNotEmpty()) connection.apply { doOutput = true }.outputStream.use { it.write(form.toByteArray()) }
            // An error status (400 and up) makes inputStream throw an IOException, which the catch
            // below handles.
            val body = connection.inputStream.reader().use { it.readText() }
            handler { onResult(body) }
        } catch (e: IOException) {
            App.log("$path failed: $e")
        }
    }
}
