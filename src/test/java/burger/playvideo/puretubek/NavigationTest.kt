/*
 * Robolectric tests drive MainActivity through drawer taps, deep-link and search intents, up and
 * back, a player broadcast, permission results and settings changes, and check which fragment,
 * toolbar title, sheet state or started activity results. The private extension properties read
 * the current fragments and views, and link and searching build the intents these actions start
 * from. Most steps post fragment transactions or broadcasts to the main looper, so each action is
 * followed by idle() before anything is asserted. Static state such as the play queue and the ad
 * fill flags is put back by AppTest after every test.
 */
package burger.playvideo.puretubek

import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import burger.playvideo.puretubek.download.DownloadActivity
import burger.playvideo.puretubek.fragments.MainFragment
import burger.playvideo.puretubek.fragments.detail.VideoDetailFragment
import burger.playvideo.puretubek.fragments.list.search.SearchFragment
import burger.playvideo.puretubek.player.helper.PlayerHolder
import burger.playvideo.puretubek.player.playqueue.PlayQueue
import burger.playvideo.puretubek.player.playqueue.PlayQueueItem
import burger.playvideo.puretubek.production.utils.Pref
import burger.playvideo.puretubek.settings.SettingsActivity
import burger.playvideo.puretubek.util.SerializedCache
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.schabi.newpipe.extractor.StreamingService.LinkType
import java.util.concurrent.TimeUnit

class NavigationTest : AppTest() {
    /**
     * The !! fails the test at once if fragment_holder holds no fragment.
     */
    private val MainActivity.page get() = supportFragmentManager.findFragmentById(R.id.fragment_holder)!!
    /**
     * Nullable, because fragment_player_holder stays empty until something plays, as
     * playerStartedShowsTheMiniPlayer checks first.
     */
    private val MainActivity.player get() = supportFragmentManager.findFragmentById(R.id.fragment_player_holder)
    /**
     * The state of the bottom sheet wrapping the player holder, compared against
     * BottomSheetBehavior.STATE_EXPANDED or STATE_COLLAPSED.
     */
    private val MainActivity.sheet get() = BottomSheetBehavior.from(mainBinding!!.fragmentPlayerHolder).state
    private val MainActivity.pageText get() = page.requireView().findViewById<TextView>(R.id.page_info)!!.text.toString()

    /**
     * Every link carries the same URL, title "Clip" and service id 1; only the link type changes
     * between tests.
     */
    private fun link(type: LinkType) = Intent(context, MainActivity::class.java).putExtra("key_link_type", type)
        .putExtra("key_url", "https://site/1").putExtra("key_title", "Clip").putExtra("key_service_id", 1)

    /** A search arrives at the running MainActivity. */
    private fun searching(text: String) = Robolectric.buildActivity(MainActivity::class.java).setup()
        .newIntent(Intent().putExtra("key_open_search", true).putExtra("key_search_string", text)).get().also { idle() }

    /**
     * Takes the next intent off the shadow queue, so each call consumes one: Downloads and then
     * Settings each read their own intent, and null means nothing was started.
     */
    private fun MainActivity.started() = nextStartedActivity()?.component?.className

    @Test
    fun drawerTabsOpenTheirPages() {
        // Set before startMain, so the Downloads entry chosen below runs with this setting on from
        // creation.
        Pref.putBoolean("SHOW_DOWNLOAD", true)
        val main = startMain()
        for (tab in listOf("Subscriptions", "What's New", "Bookmarked Playlists", "History", "Trending")) {
            main.select(tab)
            // Each of these tabs is expected to put its own label in the toolbar title.
            assertEquals(tab, main.title.toString())
        }
        // After the loop the page shown is Trending, whose page_info is expected to name service
        // 0, "YouTube".
        assertEquals("YouTube", main.pageText)
        main.select("Downloads")
        // Downloads and Settings open separate activities rather than pages, so the check is on
        // the class name of the started intent.
        assertEquals(DownloadActivity::class.java.name, main.started())
        main.select("Settings")
        assertEquals(SettingsActivity::class.java.name, main.started())
        // With the Trending tab turned off, choosing Trending is expected to land on Bookmarked
        // Playlists instead.
        Pref.putBoolean("SHOW_TAB_TRENDING", false)
        main.select("Trending")
        assertEquals("Bookmarked Playlists", main.title.toString())
    }

    @Test
    fun deepLinksOpenTheirPages() {
        // Each link type starts a fresh MainActivity, and the title comes from key_title, not from
        // the page.
        for (type in listOf(LinkType.CHANNEL, LinkType.PLAYLIST)) {
            val main = startMain(link(type))
            assertEquals("Clip", main.title.toString())
            assertEquals("SoundCloud\nhttps://site/1", main.pageText)
        }
        // The queue goes into SerializedCache and only its key travels in the intent; the
        // assertion on "Queued" rather than "Clip" shows the player took the cached queue.
        val queue = PlayQueue(listOf(PlayQueueItem(0, "https://site/2", "Queued")), 0)
        val stream = startMain(link(LinkType.STREAM).putExtra("play_queue_key", SerializedCache.getInstance().put(queue)))
        assertTrue(stream.player is VideoDetailFragment)
        assertEquals("Queued", PlayerHolder.getInstance().playQueue!!.item.title)
        // A stream link opens the player fully expanded, not as the mini player.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, stream.sheet)
        // Delivered through newIntent to an activity that is already set up, as a search reaches a
        // running app.
        val search = searching("cats")
        assertTrue(search.page is SearchFragment)
        assertEquals("cats", search.findViewById<EditText>(R.id.toolbar_search_edit_text)!!.text.toString())
    }

    @Test
    fun upGoesToTheSearchOrMainPageAndBackLeavesFromTheMainPage() {
        // An empty search string still opens SearchFragment, which the up steps below return to.
        val main = searching("")
        main.select("History")
        // Up from a drawer page goes back to the SearchFragment it came from, and a second up goes
        // on to MainFragment.
        main.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        idle()
        assertTrue(main.page is SearchFragment)
        main.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        idle()
        assertTrue(main.page is MainFragment)
        // Back from a drawer page goes to MainFragment, and only back on MainFragment finishes the
        // activity.
        main.select("History")
        main.onBackPressed()
        idle()
        assertTrue(main.page is MainFragment)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun theExpandedPlayerTakesKeysAndBackCollapsesIt() {
        val main = startMain(link(LinkType.STREAM))
        // True means the expanded player consumed the media key, and the shared PlayerHolder is
        // then paused.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)))
        assertTrue(PlayerHolder.getInstance().isPaused)
        main.onBackPressed()
        // idle() runs only tasks already due, so one second of looper time is advanced for the
        // sheet animation to finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the sheet slides down
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, main.sheet)
        // Back collapses the player instead of leaving the activity.
        assertFalse(main.isFinishing)
    }

    @Test
    fun playerStartedShowsTheMiniPlayer() {
        val main = startMain()
        assertNull(main.player)
        // The shared queue is set before the broadcast; resetStatics clears it again after the
        // test.
        PlayerHolder.getInstance().playQueue = PlayQueue(listOf(PlayQueueItem(0, "https://site/3", "Mini")), 0)
        // setPackage limits the broadcast to the app's own receivers.
        main.sendBroadcast(Intent(VideoDetailFragment.ACTION_PLAYER_STARTED).setPackage(main.packageName))
        idle()
        assertTrue(main.player is VideoDetailFragment)
        // A collapsed sheet is the mini player, unlike the expanded one a stream link gives.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, main.sheet)
    }

    @Test
    fun grantedPermissionsOpenDownloadsAndTheDownloadDialog() {
        val main = startMain(link(LinkType.STREAM))
        // Request code 777 leads to downloads: a denied result starts nothing and a granted one
        // starts DownloadActivity.
        main.onRequestPermissionsResult(777, arrayOf(), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertNull(main.started())
        main.onRequestPermissionsResult(777, arrayOf(), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(DownloadActivity::class.java.name, main.started())
        // Request code 778 opens the download dialog, whose positive button enqueues the download
        // with the system DownloadManager.
        main.onRequestPermissionsResult(778, arrayOf(), intArrayOf(PackageManager.PERMISSION_GRANTED))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val manager = main.getSystemService(DownloadManager::class.java)!!
        // Reads the id of the first row, relying on this test having enqueued exactly one
        // download.
        val id = manager.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID)) }
        // as the system's download service sets it
        Shadow.extract<ShadowDownloadManager.ShadowRequest>(shadowOf(manager).getRequest(id)).status = DownloadManager.STATUS_PENDING
        // A fresh DownloadActivity lists the downloads, and its first content child is expected to
        // show the title and status, here "Clip - Pending".
        val downloads = Robolectric.buildActivity(DownloadActivity::class.java).setup().get()
        assertEquals("Clip - Pending", (downloads.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView).text)
    }

    @Test
    fun watchHistoryOffHidesHistory() {
        // Written to the default preferences before startMain; History stays in the menu but is
        // hidden, since drawerItem still finds it.
        settings.edit().putBoolean("enable_watch_history_key", false).apply()
        assertFalse(startMain().drawerItem("History").isVisible)
    }

    @Test
    fun themeChangeRecreatesMainAndLanguageChangeReopensIt() {
        // The controller is kept so the same activity can be paused and resumed and its current
        // instance read again.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val settingsPage = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
            .supportFragmentManager.findFragmentById(android.R.id.content) as PreferenceFragmentCompat
        // Setting the value through the ListPreference writes the shared preference as a user's
        // choice does.
        settingsPage.findPreference<ListPreference>("theme_key")!!.value = "dark_theme"
        // MainActivity is expected to notice the change on resume; after idle the controller holds
        // a new, recreated instance.
        controller.pause().resume()
        idle()
        assertNotSame(main, controller.get())
        settingsPage.findPreference<ListPreference>("app_language_key")!!.value = "de"
        controller.pause().resume()
        // A language change is expected to start a new MainActivity instead of recreating the
        // current one.
        assertEquals(MainActivity::class.java.name, controller.get().started())
    }
}
