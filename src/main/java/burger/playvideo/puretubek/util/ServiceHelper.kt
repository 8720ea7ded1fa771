/*
 * Stores and reads the chosen streaming service id in default preferences, and maps service ids to
 * a beta flag and a drawer icon.
 */
package burger.playvideo.puretubek.util

import android.content.Context
import androidx.preference.PreferenceManager
import burger.playvideo.puretubek.R
import org.schabi.newpipe.extractor.StreamingService

object ServiceHelper {
    /**
     * Returns 0 when nothing has been saved.
     */
    fun getSelectedServiceId(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)
        .getInt(context.getString(R.string.service_key), 0)

    fun setSelectedServiceId(context: Context, serviceId: Int) = PreferenceManager.getDefaultSharedPreferences(context)
        .edit().putInt(context.getString(R.string.service_key), serviceId).apply()

    /**
     * Every service except id 0 counts as beta.
     */
    fun isBeta(service: StreamingService) = service.serviceId != 0

    /**
     * Ids 0 to 3 each have their own icon. Any other id, negative ones included, falls to the last
     * branch.
     */
    fun getIcon(serviceId: Int) = when (serviceId) {
        0 -> R.drawable.ic_service_youtube
        1 -> R.drawable.ic_service_soundcloud
        2 -> R.drawable.ic_service_mediaccc
        3 -> R.drawable.ic_service_peertube
        else -> R.drawable.ic_service_bandcamp
    }
}
