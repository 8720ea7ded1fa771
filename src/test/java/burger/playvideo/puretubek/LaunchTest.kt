/*
 * Covers the launch path from SplashActivity to MainActivity: offline and online starts, the
 * remote config whose flags unlock features through Pref, and the dialogs and drawer entries that
 * a config leads to. Offline runs clear the active network, and online runs serve a fixed body
 * with a given status through configServer. The config reaches MainActivity as a serialized
 * ResponseSever extra. mainWith builds that extra straight from JSON, so MainActivity can be
 * tested on its own. Drawer item id -4 is counted wherever downloads are expected.
 */
package burger.playvideo.puretubek

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import androidx.appcompat.app.AlertDialog
import androidx.work.WorkManager
import burger.playvideo.puretubek.local.feed.notifications.NotificationWorker
import burger.playvideo.puretubek.production.ResponseSever
import burger.playvideo.puretubek.production.utils.Pref
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

class LaunchTest : AppTest() {
    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /**
     * A null active network makes the app see no connection.
     */
    private fun offline() = shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    /**
     * Returns null when the extra is absent.
     */
    private fun Intent.response() = getSerializableExtra("KEY_RESPONSE_SEVER") as ResponseSever?

    private fun mainWith(json: String) = startMain(Intent(context, MainActivity::class.java)
        .putExtra("KEY_RESPONSE_SEVER", Gson().fromJson(json, ResponseSever::class.java)))

    @Test
    fun offlineSplashOpensMainWithItsDrawer() {
        offline()
        // Offline, the splash goes straight to MainActivity without a config.
        val next = splash().nextStartedActivity()!!
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertNull(next.response())
        assertEquals("Trending", startMain(next).drawerItems[0].title.toString())
        // Startup enqueues the notification worker as exactly one unique work.
        assertEquals(1, WorkManager.getInstance(context).getWorkInfosForUniqueWork(NotificationWorker.WORK_NAME).get().size)
    }

    @Test
    fun everythingUnlocksOnAStartMoreThanTwoDaysAfterTheFirst() {
        offline()
        splash()
        splash()
        // The first start records itself, so the second start is no longer the first.
        assertFalse(Pref.getBoolean("IS_FIRST_OPEN", true))
        assertFalse(Pref.getBoolean("SHOW_DOWNLOAD", false))
        // Back-dates the first open by two days and a minute, in seconds (2 * 24 * 3600 + 60 =
        // 172860), which is past the two-day mark.
        Pref.putLong("TIME_FIRST_OPEN", System.currentTimeMillis() / 1000 - 2 * 24 * 3600 - 60)
        splash()
        // That start unlocks downloads and sets minimize-on-exit to the background option.
        assertTrue(Pref.getBoolean("SHOW_DOWNLOAD", false))
        assertEquals("minimize_on_exit_background_key", settings.getString("minimize_on_exit_key", null))
    }

    @Test
    fun onlineConfigIsStoredAndHandedToMainOnce() {
        lateinit var splash: SplashActivity
        // Serves the stub config file with status 200 while the splash runs.
        val next = configServer(200, File("stubs/config-server/config.json").readBytes()) {
            splash = splash()
            nextStarted(splash)
        }
        assertEquals("1.0.3", next.response()!!.versionNameNew)
        // Flags from the config are stored in Pref.
        assertTrue(Pref.getBoolean("SHOW_DOWNLOAD", false))
        assertTrue(Pref.getBoolean("SHOW_OPTION_LEFT_MENU", false))
        // After six seconds of idle time the splash has started nothing more, so MainActivity
        // opens only once.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        assertNull(splash.nextStartedActivity())
    }

    @Test
    fun aNewUserIsNotTakenForAnOldOne() {
        // oldUser false outweighs showAllWhenOld, and hideTrendingNewUser hides the trending tab.
        val body = """{"oldUser":false,"showAllWhenOld":true,"showTrending":true,"hideTrendingNewUser":true}"""
        configServer(200, body.toByteArray()) { nextStarted(splash()) }
        assertFalse(Pref.getBoolean("SHOW_DOWNLOAD", false))
        assertFalse(Pref.getBoolean("SHOW_TAB_TRENDING", true))
    }

    @Test
    fun flagsSentAsFalseUnlockNothingForAnOldUser() {
        // For an old user, false values are stored as false rather than ignored, and nothing is
        // unlocked.
        val body = """{"oldUser":true,"showAllWhenOld":false,"playBackground":false}"""
        configServer(200, body.toByteArray()) { nextStarted(splash()) }
        assertFalse(Pref.getBoolean("SHOW_DOWNLOAD", false))
        assertFalse(Pref.getBoolean("PLAY_BACKGROUND", true))
        assertNull(settings.getString("minimize_on_exit_key", null))
        assertEquals(0, mainWith(body).drawerItems.count { it.itemId == -4 })
    }

    @Test
    fun serverErrorOpensMainWithoutConfig() {
        // A 500 still leads to MainActivity, but with no config extra.
        assertNull(configServer(500, ByteArray(0)) { nextStarted(splash()) }.response())
    }

    @Test
    fun responseAddsDownloadsAndItsDialogsOpenTheirLinks() {
        val main = mainWith("""{"showDownload":true,"oldUser":true,"linkNewApp":"https://n","versionNameNew":"2",
            "linkUpdateApp":"https://u","showDialogRemoveApp":true,"linkAppReplace":"https://r"}""")
        assertEquals(1, main.drawerItems.count { it.itemId == -4 })
        // The three dialogs are expected in this order: new app, update, remove app. Each one's
        // positive button opens its own link.
        for ((dialog, link) in ShadowDialog.getShownDialogs().zip(listOf("https://n", "https://u", "https://r"))) {
            (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
            assertEquals(link, main.nextStartedActivity()!!.dataString)
        }
        // The new-app link is also kept in Pref.
        assertEquals("https://n", Pref.getString("LINK_NEW_APP", ""))
    }

    @Test
    fun currentVersionGetsNoUpdateDialog() {
        // A versionNameNew equal to the app's own version name shows no update dialog.
        mainWith("""{"versionNameNew":"1.0.3","linkUpdateApp":"https://u"}""")
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
    }

    @Test
    fun installedMainAppUnlocksDownloads() {
        // Registers a package under the name the config asks about, so that package counts as
        // installed.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.app1"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.app1" }
        })
        val main = mainWith("""{"packageNameApp1":"com.example.app1"}""")
        assertTrue(Pref.getBoolean("SHOW_DOWNLOAD", false))
        assertEquals(1, main.drawerItems.count { it.itemId == -4 })
    }
}
