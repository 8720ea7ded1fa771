/*
 * Manages the PeerTube service's instances. It builds the choice list from settings and switches
 * the service registered under id 3 to a chosen instance, saving that instance's URL in
 * preferences. The service is fetched from the extractor on every access rather than held.
 */
package burger.playvideo.puretubek.util

import android.content.Context
import android.net.Uri
import androidx.preference.PreferenceManager
import burger.playvideo.puretubek.R
import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.services.peertube.PeertubeInstance
import org.schabi.newpipe.extractor.services.peertube.PeertubeService

object PeertubeHelper {
    private val service get() = NewPipe.getService(3) as PeertubeService

    /** The default instance, then each URL of the settings' list (one a line), named by its host. */
    fun getInstanceList(context: Context): List<PeertubeInstance> {
        val text = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(context.getString(R.string.peertube_instance_list_key), "")!!
        // The built-in default always comes first, so settings entries start at index 1. Blank
        // lines are dropped, and a line without a parsable host is named by the line itself.
        return listOf(PeertubeInstance.defaultInstance) + text.lines().map { it.trim() }.filter { it.isNotEmpty() }
            .map { PeertubeInstance(it, Uri.parse(it).host ?: it) }
    }

    fun getCurrentInstance() = service.instance

    fun selectInstance(instance: PeertubeInstance, context: Context) {
        // The URL is saved before the live service switches, so the preference and the current
        // instance agree once the call returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(context.getString(R.string.peertube_selected_instance_key), instance.getUrl()).apply()
        service.instance = instance
    }
}
