/*
 * Logs the request and the throwable's stack trace under the tag ErrorUtil, then shows a long
 * snackbar on the activity's content view reading the request and the throwable's toString.
 */
package burger.playvideo.puretubek.error

import android.app.Activity
import android.util.Log
import android.view.View
import com.google.android.material.snackbar.Snackbar

object ErrorUtil {
    fun showUiErrorSnackbar(activity: Activity, request: String, throwable: Throwable) {
        Log.e("ErrorUtil", request, throwable)
        Snackbar.make(activity.findViewById<View>(android.R.id.content)!!, "$request: $throwable", Snackbar.LENGTH_LONG).show()
    }
}
