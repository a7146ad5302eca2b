// Stand-in for the wallpaper server: serves the latest items and their files from [dir] on this
// machine, and counts each addView id; the counts show in the list as "views".
package server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class WallpaperServer(private val port: Int, private val dir: File) {
    // The handlers all run on the server's one thread.
    private val views = HashMap<String, Int>()
    private val items = listOf(
        listOf("1", "sky.png", "IMAGE", 0, "sky, blue"),
        listOf("2", "forest.png", "IMAGE", 1, "forest"),
        listOf("3", "sunset.gif", "GIF", 0, "sunset, animated"),
        listOf("4", "waves.mp4", "VIDEO", 0, "sea, video"),
    )

    fun start(): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/latest") { reply(it, 200, Gson().toJson(mapOf("data" to list())).toByteArray()) }
        createContext("/addView") {
            val id = it.requestBody.reader().readText().substringAfter("id=")
            views[id] = (views[id] ?: 0) + 1
            reply(it, 200, "{}".toByteArray())
        }
        createContext("/files/") {
            val file = File(dir, it.requestURI.path.substringAfterLast('/'))
            if (file.isFile) reply(it, 200, file.readBytes()) else reply(it, 404, ByteArray(0))
        }
        start()
    }

    private fun list() = items.map { (id, file, type, premium, tags) ->
        mapOf(
            "id" to id, "image" to "http://localhost:$port/files/$file", "type" to type,
            "premium" to premium, "tags" to tags, "views" to (views[id] ?: 0),
        )
    }

    private fun reply(exchange: HttpExchange, code: Int, body: ByteArray) {
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
