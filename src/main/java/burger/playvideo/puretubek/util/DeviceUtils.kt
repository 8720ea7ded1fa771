/*
 * Masks uiMode to its type bits so that night-mode bits don't affect the television check.
 */
package burger.playvideo.puretubek.util

import android.content.Context
import android.content.res.Configuration

object DeviceUtils {
    fun isTv(context: Context) = context.resources.configuration.uiMode and
        Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION
}
