package burger.playvideo.puretubek

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MenuItem
import com.google.android.material.navigation.NavigationView
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the activity starts another one, as the config arrives off the main thread. */
fun nextStarted(from: Activity): Intent {
    repeat(500) {
        idle()
        shadowOf(from).nextStartedActivity?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("no activity started")
}

fun startMain(intent: Intent? = null): MainActivity =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }

val MainActivity.drawerItems: List<MenuItem>
    get() = findViewById<NavigationView>(R.id.navigation)!!.menu.let { menu -> (0 until menu.size()).map(menu::getItem) }

fun MainActivity.drawerItem(title: String) = drawerItems.first { it.title.toString() == title }

/** Serves body with the HTTP status on the port of R.string.link_sever while block runs. */
fun <T> configServer(status: Int, body: ByteArray, block: () -> T): T {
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
