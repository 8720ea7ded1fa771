/*
 * Sets up process-wide state at start-up, reapplies the PeerTube instance saved in the default
 * preferences, and gives WorkManager its configuration.
 */
package burger.playvideo.puretubek

import android.app.Application
import androidx.preference.PreferenceManager
import androidx.work.Configuration
import burger.playvideo.puretubek.production.utils.Pref
import burger.playvideo.puretubek.util.PeertubeHelper
import burger.playvideo.puretubek.util.StateSaver

class App : Application(), Configuration.Provider {
    override fun onCreate() {
        super.onCreate()
        // Pref keeps its SharedPreferences in a lateinit field, so this must run before any Pref
        // read or write.
        Pref.init(this)
        StateSaver.init(this)
        // restore the PeerTube instance chosen earlier
        val saved = PreferenceManager.getDefaultSharedPreferences(this)
            .getString(getString(R.string.peertube_selected_instance_key), null)
        // If nothing was saved, or no listed instance has that url, find gives null and no
        // instance is selected.
        PeertubeHelper.getInstanceList(this).find { it.getUrl() == saved }
            ?.let { PeertubeHelper.selectInstance(it, this) }
    }

    override fun getWorkManagerConfiguration() = Configuration.Builder().build()
}
