/*
 * Gives the Robolectric tests their common base and helpers. AppTest hands out the application and
 * its default preferences and, after every test, puts back the static state the app and the SDK
 * stubs keep across tests. The top-level helpers start MainActivity, run the main looper, read or
 * tap drawer items, take started intents off the shadow queue and serve a config response over
 * local HTTP. Nearly every helper that acts calls idle() afterwards, so callers can assert as soon
 * as it returns.
 */
package burger.playvideo.puretubek

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MenuItem
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.view.menu.MenuBuilder
import androidx.preference.PreferenceManager
import burger.playvideo.puretubek.player.helper.PlayerHolder
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.google.android.material.navigation.NavigationView
import com.ironsource.mediationsdk.IronSource
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.services.peertube.PeertubeInstance
import org.schabi.newpipe.extractor.services.peertube.PeertubeService
import java.net.InetSocketAddress

/** Robolectric keeps static state between tests: put back what the app's statics hold. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * A getter, so each read gets the current test's application, which Robolectric creates anew
     * for every test.
     */
    val context get() = RuntimeEnvironment.getApplication()!!
    /**
     * The default preferences, the ones tests write keys such as enable_watch_history_key into.
     */
    val settings get() = PreferenceManager.getDefaultSharedPreferences(context)!!

    /**
     * JUnit runs this after every test, even a failed one, so one test's statics never reach the
     * next.
     */
    @After
    fun resetStatics() {
        MainActivity.adsProUtil = null
        PlayerHolder.getInstance().playQueue = null
        (NewPipe.getService(3) as PeertubeService).instance = PeertubeInstance.defaultInstance
        // a later test's night-mode change would recreate this test's activities
        ReflectionHelpers.getStaticField<MutableCollection<*>>(AppCompatDelegate::class.java, "sActivityDelegates").clear()
        // Undoes a dark theme chosen by themeChangeRecreatesMainAndLanguageChangeReopensIt.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        // Both ad stubs go back to having no ads unless the next test turns fill on.
        IronSource.fill = false
        TTAdSdk.fill = false
    }
}

/**
 * Runs only tasks already due on the paused main looper; delayed ones need the looper's clock to
 * be advanced.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the activity starts another one, as the config arrives off the main thread. */
fun nextStarted(from: Activity): Intent {
    // 500 tries with a 10 ms sleep each give the background config request about five seconds
    // before failing.
    repeat(500) {
        idle()
        // The return leaves nextStarted itself, which works because repeat and let are inline.
        shadowOf(from).nextStartedActivity?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("no activity started")
}

/**
 * A null intent leaves Robolectric to build a plain launch intent for MainActivity.
 */
fun startMain(intent: Intent? = null): MainActivity =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }

/**
 * Only top-level items of the navigation menu, hidden ones included, in menu order.
 */
val MainActivity.drawerItems: List<MenuItem>
    get() = findViewById<NavigationView>(R.id.navigation)!!.menu.let { menu -> (0 until menu.size()).map(menu::getItem) }

/**
 * Matches on the displayed title and throws NoSuchElementException when no item has it.
 */
fun MainActivity.drawerItem(title: String) = drawerItems.first { it.title.toString() == title }

/** Chooses a drawer item as a tap does. */
fun MainActivity.select(title: String) {
    (findViewById<NavigationView>(R.id.navigation)!!.menu as MenuBuilder).performItemAction(drawerItem(title), 0)
    // Idles so the page change or activity start the item causes is done before the caller
    // asserts.
    idle()
}

/**
 * Removes the intent it returns, so a second call gives the next started activity or null.
 */
fun Activity.nextStartedActivity(): Intent? = shadowOf(this).nextStartedActivity

/** Serves body with the HTTP status on the port of R.string.link_sever while block runs. */
fun <T> configServer(status: Int, body: ByteArray, block: () -> T): T {
    // Binding fails with BindException if the port is taken, and a backlog of 0 leaves the queue
    // length to the system.
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 8089), 0)
    server.createContext("/") { exchange ->
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
    server.start()
    try {
        return block()
    } finally {
        server.stop(0)
    }
}
