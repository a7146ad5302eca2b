/*
 * Robolectric tests of the launcher's jobs against a local WallpaperServer on port 8765. Each test
 * gets a new instance, and with it a fresh server, a resumed ActivityMain and a pending latest
 * request. Results arrive from worker threads (HTTP, Glide, downloads) posted to the paused main
 * looper, so waitFor alternates idling it with real sleeps until a condition holds.
 */
package com.selnotec.btswallpaperlive

import android.app.*
import android.content.ComponentName
import android.graphics.*
import android.os.Environment.*
import android.os.Looper
import android.view.ViewGroup
import android.widget.*
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pixplicity.easyprefs.library.Prefs
import com.selnotec.btswallpaperlive.activity.*
import com.selnotec.btswallpaperlive.databinding.ItemDetailBinding
import com.selnotec.btswallpaperlive.network.MainViewModel
import com.selnotec.btswallpaperlive.services.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.*
import server.WallpaperServer
import java.io.File
import java.net.URL
import java.time.Duration
import kotlin.concurrent.thread

/** Each job from the launcher, against the server stand-in, on a screen that shows every row. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1280dp")
class ActivityMainTest {
    val files = File("stubs/server/files")
    /**
     * The server starts before the activity below, whose setup sends the latest request to this
     * port.
     */
    val server = WallpaperServer(8765, files).start()
    val activity = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
    val list = content(activity) as RecyclerView

    @After
    fun stop() {
        // An immediate stop frees the port for the next test's server; tearDown drops Glide's
        // singleton between tests.
        server.stop(0)
        Glide.tearDown()
    }

    /**
     * Each 20 ms round runs the due main-looper tasks and gives workers real time; after 10 s,
     * check throws IllegalStateException and the test fails.
     */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    fun content(screen: Activity) = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    /** When [loaded], waits for the row's image and the actions that come with it. */
    fun row(position: Int, loaded: Boolean = true): ItemDetailBinding {
        // Four rows match the server's four items; the tall qualifier lays them all out, so the
        // child index equals the position.
        waitFor { list.childCount == 4 }
        return ItemDetailBinding(list.getChildAt(position)).also { if (loaded) waitFor { it.layoutPreview.isShown } }
    }

    /**
     * Only the latest toast counts, so if it already has the text this returns at once.
     */
    fun assertToast(id: Int) = waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(id) }

    /**
     * nextStartedActivity pops the intent, so each call consumes one start.
     */
    fun started(): android.content.Intent {
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    fun <T : Activity> open(screen: Class<T>) = Robolectric.buildActivity(screen, started()).setup().get()

    fun chosen() = started().getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)!!.className

    fun assertSaved(name: String, file: File) = assertArrayEquals(File(files, name).readBytes(), file.readBytes())

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun listsTheLatestWallpapers() {
        // Only the video row, index 3, is not waited on for layoutPreview.
        val rows = (0..3).map { row(it, loaded = it < 3) }
        // Among the server's items, only forest (index 1) is premium and only waves (index 3) is
        // VIDEO.
        assertEquals(listOf(false, true, false, false), rows.map { it.wallpaperPremium.isVisible })
        assertEquals(listOf(false, false, false, true), rows.map { it.buttonPlay.isVisible })
        val root = activity.window.decorView
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        File("target/launcher.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun applyGifSavesItAndOpensTheChooser() {
        row(2).buttonApply.performClick()
        // This is the dialog current just after the click, and it is expected to be dismissed once
        // the chooser opens.
        val progress = ShadowDialog.getLatestDialog()
        assertEquals(GifWallpaperService::class.java.name, chosen())
        assertFalse(progress.isShowing)
        assertSaved("sunset.gif", File(activity.getExternalFilesDir(DIRECTORY_DOWNLOADS), "image.gif"))
    }

    @Test
    fun applyVideoStoresItsPathAndOpensTheChooser() {
        val row = row(3)
        row.buttonApply.performClick()
        // This is asserted before any looper idling, so the click itself must show the progress
        // layout.
        assertTrue(row.layoutProgress.isVisible)
        assertEquals(VideoWallpaperService::class.java.name, chosen())
        assertTrue(!row.layoutProgress.isVisible && row.buttonPlay.isVisible)
        // The Prefs key that VideoWallpaperService plays from must point at a full copy of
        // waves.mp4.
        assertSaved("waves.mp4", File(Prefs.getString("video_file", "")))
    }

    @Test
    fun failedDownloadsSaySoAndResetTheRow() {
        val rows = (0..3).map { row(it) }
        // From here on, every request to port 8765 fails to connect.
        server.stop(0)
        rows[2].buttonApply.performClick()
        assertToast(R.string.something_error)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        rows[3].buttonApply.performClick()
        assertToast(R.string.download_failed)
        assertTrue(!rows[3].layoutProgress.isVisible && rows[3].buttonPlay.isVisible)
        ShadowToast.reset()
        rows[0].buttonDownload.performClick()
        assertToast(R.string.download_success) // from Glide's cache of the shown picture
        // Glide requires clearDiskCache to run off the main thread; once the cache is gone, the
        // download needs the stopped server.
        thread { Glide.get(activity).clearDiskCache() }.join()
        rows[0].buttonDownload.performClick()
        assertToast(R.string.download_failed)
    }

    @Test
    fun premiumAppliesOnlyAfterTheReward() {
        row(1).buttonApply.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        row(1).buttonApply.performClick()
        // Checked before the reward: neither the closed ad nor the pending one may start a screen.
        assertNull(shadowOf(activity).nextStartedActivity)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(ActivitySetWallpaper::class.java.name, started().component!!.className)
    }

    @Test
    fun applyStillImageSetsTheWallpaper() {
        row(0).buttonApply.performClick()
        val image = content(open(ActivitySetWallpaper::class.java)) as ImageView
        waitFor { image.drawable != null }
        image.performClick()
        // The shadow keeps each set bitmap per flag; FLAG_SYSTEM is the home screen wallpaper.
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM))
        assertToast(R.string.wallpaper_set)
    }

    @Test
    fun downloadCountsItAndSavesThePicture() {
        row(0).buttonDownload.performClick()
        assertToast(R.string.download_success)
        // single() fails unless Pictures holds exactly one file.
        val saved = getExternalStoragePublicDirectory(DIRECTORY_PICTURES).listFiles()!!.single()
        assertSaved("sky.png", saved)
        // Item 1 must show one view, counted from the download's addView; the match relies on Gson
        // keeping the map's tags-then-views order.
        assertTrue(URL(MainViewModel.BASE_URL + "latest").readText().contains("\"sky, blue\",\"views\":1"))
    }

    @Test
    fun heartTogglesTheFavourite() {
        // Fetches a fresh binding on each call and reads the resource id the heart drawable was
        // made from.
        fun heart() = shadowOf(row(0).buttonFavourite.drawable).createdFromResId
        row(0).buttonFavourite.performClick()
        assertToast(R.string.favourite_added)
        // Forces row 0 to rebind before waiting for the filled heart.
        list.adapter!!.notifyItemChanged(0)
        waitFor { heart() == R.drawable.ic_detail_love_fill }
        row(0).buttonFavourite.performClick()
        assertToast(R.string.favourite_remove)
        assertEquals(R.drawable.ic_detail_love, heart())
    }

    @Test
    fun hashtagsListEachTag() {
        row(0).buttonHashtag.performClick()
        val tags = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        // Tags are split on commas without trimming, so "sky, blue" gives "sky" and " blue".
        assertEquals(listOf("sky", " blue"), (0 until tags.count).map { tags.adapter.getItem(it) })
    }

    @Test
    fun pressingARowPreviewsIt() {
        row(0).root.performClick()
        val image = content(open(ActivityPreview::class.java)) as ImageView
        waitFor { image.drawable != null }
        row(3).root.performClick()
        val video = open(ActivityPreviewVideo::class.java)
        // For the video row the extra is a local file path, compared byte for byte with waves.mp4.
        val path = video.intent.getStringExtra("image")!!
        assertSaved("waves.mp4", File(path))
        assertEquals(path, shadowOf(content(video) as VideoView).videoPath)
    }
}
