/*
 * Maps kiosk ids to localised names and icons by exact, case-sensitive string match. Unknown ids
 * keep their raw id as the name and get the hot icon.
 */
package burger.playvideo.puretubek.util

import android.content.Context
import burger.playvideo.puretubek.R

object KioskTranslator {
    fun getTranslatedKioskName(kioskId: String, context: Context): String {
        // Example: "Top 50" becomes R.string.top_50's text, while "top 50" comes back unchanged
        // through the else branch.
        val name = when (kioskId) {
            "Trending" -> R.string.trending
            "Top 50" -> R.string.top_50
            "New & hot" -> R.string.new_and_hot
            "conferences" -> R.string.conferences
            "recent" -> R.string.recent
            "live" -> R.string.live
            "Most liked" -> R.string.most_liked
            "Recently added" -> R.string.recently_added
            "Local" -> R.string.local
            "Featured" -> R.string.featured
            "Radio" -> R.string.radio
            else -> return kioskId
        }
        return context.getString(name)
    }

    /**
     * Several ids share each icon; anything unmatched, Trending included, falls to ic_kiosk_hot.
     */
    fun getKioskIcon(kioskId: String) = when (kioskId) {
        "New & hot", "Recently added", "recent" -> R.drawable.ic_kiosk_new
        "Local", "conferences" -> R.drawable.ic_kiosk_local
        "live", "Radio" -> R.drawable.ic_kiosk_live
        else -> R.drawable.ic_kiosk_hot
    }
}
