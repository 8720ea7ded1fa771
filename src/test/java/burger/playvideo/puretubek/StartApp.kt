/*
 * Runs the whole launch once and prints what MainActivity ends up with, rather than asserting
 * anything. SplashActivity's config request finishes off the main thread, so nextStarted polls for
 * the intent it fires, and that intent, with its extras, is what starts MainActivity.
 */
package burger.playvideo.puretubek

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import androidx.core.view.GravityCompat
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start example (not part of the test run): Robolectric plays the Android host. It launches
 * SplashActivity, which reads the config from stubs/config-server, follows it to MainActivity, prints
 * what the main screen shows and writes screenshots to target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val main = startMain(nextStarted(splash))
        // True when the intent from SplashActivity carries the serialized config response under
        // KEY_RESPONSE_SEVER.
        println("Config received: ${main.intent.getSerializableExtra("KEY_RESPONSE_SEVER") != null}")
        println("Toolbar title: ${main.supportActionBar!!.title}")
        // Only visible items are listed, so entries hidden by settings are left out.
        println("Drawer items: " + main.drawerItems.filter { it.isVisible }.joinToString { it.title.toString() })
        val page = main.supportFragmentManager.findFragmentById(R.id.fragment_holder)!!
        println("Page in fragment_holder: ${page.javaClass.simpleName}: " +
            page.requireView().findViewById<TextView>(R.id.page_info)!!.text)
        screenshot(main, "main")
        // Opened with animate false, so one idle leaves the drawer fully open for the second
        // screenshot.
        main.mainBinding!!.root.openDrawer(GravityCompat.START, false)
        idle()
        screenshot(main, "drawer")
    }

    /**
     * The bitmap takes the decor view's laid-out size, so a view not yet measured has width 0 and
     * createBitmap throws; NATIVE graphics mode is what makes draw produce real pixels.
     */
    private fun screenshot(activity: MainActivity, name: String) {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // The path is relative to the working directory, and outputStream throws
        // FileNotFoundException if target/ does not exist.
        val file = File("target/$name.png")
        // PNG is lossless, so the quality value of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }
}
