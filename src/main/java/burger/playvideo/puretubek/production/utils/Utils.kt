/*
 * Small helpers for the production screens: a network check; intents to open links, the store,
 * sharing and mail; and the rate and restart dialogs, each reporting its button through a
 * callback.
 */
package burger.playvideo.puretubek.production.utils

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import burger.playvideo.puretubek.R
import burger.playvideo.puretubek.production.callback.RateAppCallback
import burger.playvideo.puretubek.production.callback.YesNoCallback

object LogUtil {
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }
}

fun isConnectedInternet(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // activeNetworkInfo is null without a network, and the comparison with true turns that into
    // false.
    return manager.activeNetworkInfo?.isConnected == true
}

fun goToLink(context: Context, link: String) {
    // startActivity throws ActivityNotFoundException when no app handles the link.
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
}

fun openInBrowser(context: Context, url: String) = goToLink(context, url)

private const val STORE_WEB = "https://play.google.com/store/apps/"

/** Opens a store page in the store app where one is installed, as a web page otherwise. */
private fun openStore(context: Context, path: String) {
    val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://$path"))
    if (market.resolveActivity(context.packageManager) != null) context.startActivity(market)
    else goToLink(context, STORE_WEB + path)
}

fun rateApp(context: Context) = openStore(context, "details?id=${context.packageName}")

fun newApp(context: Context, idDeveloper: String) = openStore(context, "dev?id=$idDeveloper")

fun shareApp(context: Context) {
    val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(
        Intent.EXTRA_TEXT, STORE_WEB + "details?id=${context.packageName}")
    // The share text is this package's web store page, offered through a chooser titled by
    // R.string.share.
    context.startActivity(Intent.createChooser(share, context.getString(R.string.share)))
}

fun openFeedback(context: Context) {
    // The subject reads str_feedback, a dash, then app_name; the address comes from
    // feedback_email.
    val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email)))
        .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.str_feedback) + " - " + context.getString(R.string.app_name))
    context.startActivity(mail)
}

/**
 * The dialog stays cancelable, so dismissing it by back press or outside tap calls none of the
 * three callbacks.
 */
fun showDialogRateApp(context: Context, callback: RateAppCallback) {
    AlertDialog.Builder(context).setTitle(R.string.rate_title)
        .setNeutralButton(R.string.rate_later) { _, _ -> callback.later() }
        .setNegativeButton(R.string.rate_dislike) { _, _ -> callback.dislike() }
        .setPositiveButton(R.string.rate_like) { _, _ -> callback.like() }.show()
}

fun showDialogRestart(context: Context, message: String, callback: YesNoCallback) {
    AlertDialog.Builder(context).setMessage(message)
        .setNegativeButton(R.string.no) { _, _ -> callback.no() }
        .setPositiveButton(R.string.yes) { _, _ -> callback.yes() }.show()
}

fun toast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
