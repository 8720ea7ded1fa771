/*
 * Checks what MainActivity's navigation drawer lists and how it reacts. It covers items per
 * service and Pref flag, switching services and PeerTube instances, the header's service controls,
 * theme and language from settings, and the focus frame on a TV. Titles are compared as shown
 * text, so the checks depend on the English strings. Where a choice recreates the activity, the
 * test keeps the Robolectric controller and checks that get() returns a new instance.
 */
package burger.playvideo.puretubek

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.widget.Spinner
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.GravityCompat
import burger.playvideo.puretubek.production.utils.Pref
import burger.playvideo.puretubek.util.Localization
import burger.playvideo.puretubek.util.PeertubeHelper
import burger.playvideo.puretubek.util.ServiceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class DrawerTest : AppTest() {
    /**
     * The drawer titles in order, as plain strings.
     */
    private val MainActivity.titles get() = drawerItems.map { it.title.toString() }

    /**
     * The header button switches the drawer between the page list and the service list.
     */
    private fun MainActivity.toggleServices() = findViewById<View>(R.id.drawer_header_action_button)!!.performClick()

    @Test
    fun drawerListsTheServicesKiosksAndDownloadsOnlyWhenShown() {
        val about = listOf("Settings", "Remove ads", "Rate now", "More apps", "Feedback", "Share", "Privacy policy")
        // Service 0 shows its single kiosk, then the local pages, then the about entries.
        assertEquals(listOf("Trending", "Subscriptions", "What's New", "Bookmarked Playlists", "History") + about,
            startMain().titles)
        Pref.putBoolean("SHOW_DOWNLOAD", true)
        ServiceHelper.setSelectedServiceId(context, 1)
        // Service 1 has two kiosks, and with SHOW_DOWNLOAD a Downloads entry sits just before
        // History.
        assertEquals(listOf("Top 50", "New & hot", "Subscriptions", "What's New", "Bookmarked Playlists", "Downloads",
            "History") + about, startMain().titles)
    }

    @Test
    fun choosingAServiceSavesItAndRecreatesOnClose() {
        // Without this flag the header's service controls are hidden, as the header test checks.
        Pref.putBoolean("SHOW_OPTION_LEFT_MENU", true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.mainBinding!!.root.openDrawer(GravityCompat.START, false)
        main.toggleServices()
        // Every service after the first is labelled beta, matching ServiceHelper.isBeta.
        assertEquals(listOf("YouTube", "SoundCloud (beta)", "media.ccc.de (beta)", "FramaTube (beta)", "Bandcamp (beta)"),
            main.titles)
        main.select("SoundCloud (beta)")
        assertEquals(1, ServiceHelper.getSelectedServiceId(main))
        main.mainBinding!!.root.closeDrawer(GravityCompat.START, false) // the end of the closing slide
        // Idling lets the recreation run, after which the controller holds a new activity showing
        // service 1's first kiosk.
        idle()
        assertNotSame(main, controller.get())
        assertEquals("Top 50", controller.get().titles[0])
    }

    @Test
    fun peertubeSpinnerSelectsAnotherInstance() {
        // Writes one instance URL to the list. getInstanceList puts the default first, so this
        // instance appears at spinner position 1, named by its host.
        settings.edit().putString("peertube_instance_list_key", "https://tube.example.org").apply()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.toggleServices()
        val spinner = main.drawerItem("FramaTube (beta)").actionView as Spinner
        assertEquals("tube.example.org", spinner.getItemAtPosition(1))
        // The listener is called directly, as a user's pick would call it.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, View(main), 1, 1)
        assertEquals("https://tube.example.org", PeertubeHelper.getCurrentInstance().getUrl())
        // Picking an instance also selects service 3.
        assertEquals(3, ServiceHelper.getSelectedServiceId(main))
        // The recreation is delayed, so the looper is advanced 300 ms before checking for a new
        // activity.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertNotSame(main, controller.get())
    }

    @Test
    fun headerServiceControlsShowOnlyWithShowOptionLeftMenu() {
        // The service header is hidden by default.
        assertEquals(View.GONE, startMain().findViewById<View>(R.id.drawer_header_service_view)!!.visibility)
        Pref.putBoolean("SHOW_OPTION_LEFT_MENU", true)
        val header = startMain().findViewById<android.widget.TextView>(R.id.drawer_header_service_view)!!
        assertEquals(View.VISIBLE, header.visibility)
        assertEquals("YouTube", header.text.toString())
    }

    @Test
    fun nightModeAndLanguageComeFromSettings() {
        // The keys are written before the activity starts because they are read during startup.
        settings.edit().putString("theme_key", "dark_theme").putString("app_language_key", "de").apply()
        val main = startMain()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("de", main.resources.configuration.locales[0].language)
        // The shared PrettyTime gets the same locale as the resources.
        assertEquals("de", Localization.prettyTime!!.locale.language)
    }

    @Test
    @Config(qualifiers = "television")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aTvFramesTheFocusedView() {
        // Native graphics mode lets the decor draw real pixels into the bitmap below.
        val main = startMain()
        val view = main.findViewById<View>(R.id.page_info)!!.apply { isFocusableInTouchMode = true }
        view.requestFocus()
        // The frame is drawn along the focused view's visible rectangle in window coordinates.
        val frame = Rect().also { view.getGlobalVisibleRect(it) }
        val decor = main.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // The 6-pixel stroke is centred on the edge, so the pixel at the middle of the left edge
        // carries the overlay paint's colour.
        assertEquals(0xFF2196F3.toInt(), bitmap.getPixel(frame.left, frame.centerY()))
    }
}
