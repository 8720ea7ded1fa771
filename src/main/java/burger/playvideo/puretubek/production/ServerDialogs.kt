/*
 * Builds the server-driven dialogs. A shared builder holds the title, the message and an image
 * view whose picture arrives from a background download. Each public function adds its buttons,
 * shows the dialog and reports the choice through a callback.
 */
package burger.playvideo.puretubek.production

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import burger.playvideo.puretubek.R
import burger.playvideo.puretubek.production.callback.NewAppCallback
import burger.playvideo.puretubek.production.callback.RemoveAppCallback
import burger.playvideo.puretubek.production.callback.UpdateAppCallback
import java.net.URL
import kotlin.concurrent.thread

/** A dialog with the title, the message and the image at linkImage, shown without it when it can't be fetched. */
private fun serverDialog(context: Context, title: String?, message: String?, linkImage: String?): AlertDialog.Builder {
    // Created empty so the dialog can show at once; adjustViewBounds keeps the picture's aspect
    // ratio once it arrives.
    val image = ImageView(context).apply { adjustViewBounds = true }
    if (linkImage != null) thread {
        // Any failure to open or decode gives null, and decodeStream also returns null for data it
        // can't decode, so the dialog stays without an image.
        val bitmap = try { URL(linkImage).openStream().use(BitmapFactory::decodeStream) } catch (e: Exception) { null }
        // post moves the bitmap onto the view's UI thread, the only thread that may touch views.
        if (bitmap != null) image.post { image.setImageBitmap(bitmap) }
    }
    return AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(image)
}

fun showDialogNewApp(context: Context, title: String?, message: String?, linkImage: String?, callback: NewAppCallback) {
    serverDialog(context, title, message, linkImage)
        .setNegativeButton(R.string.cancel) { _, _ -> callback.cancel() }
        .setPositiveButton(R.string.agree) { _, _ -> callback.agree() }.show()
}

fun showDialogUpdateApp(context: Context, title: String?, message: String?, linkImage: String?, callback: UpdateAppCallback) {
    serverDialog(context, title, message, linkImage)
        .setNegativeButton(R.string.cancel) { _, _ -> callback.cancel() }
        .setPositiveButton(R.string.update) { _, _ -> callback.agree() }.show()
}

/**
 * Takes message before title, unlike the two functions above. With only a positive button,
 * dismissing by back press or outside tap calls no callback.
 */
fun showDialogRemoveApp(context: Context, message: String?, linkImage: String?, title: String?, callback: RemoveAppCallback) {
    serverDialog(context, title, message, linkImage)
        .setPositiveButton(R.string.install_now) { _, _ -> callback.installNow() }.show()
}
