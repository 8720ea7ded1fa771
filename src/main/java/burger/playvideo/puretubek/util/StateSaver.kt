/*
 * Points at a state_cache folder inside the app cache and can empty it; the folder is known only
 * after init has run.
 */
package burger.playvideo.puretubek.util

import android.content.Context
import java.io.File

/** The app's folder of saved page states. */
object StateSaver {
    private var folder: File? = null

    fun init(context: Context) {
        folder = File(context.cacheDir, "state_cache")
    }

    fun clearStateFiles() {
        // Does nothing before init or when the folder is missing, since listFiles then gives null.
        // Only the folder's direct entries are deleted.
        folder?.listFiles()?.forEach { it.delete() }
    }
}
