/*
 * Checks the about entries of the main drawer, the rating prompt shown on leaving the main page,
 * and the remove-ads purchase. Each case starts MainActivity and acts through drawer items or the
 * latest alert dialog. It then reads the intents the activity started and the values stored in
 * Pref. Store links are built from the store prefix plus either the app's package or a developer
 * id.
 */
package burger.playvideo.puretubek

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import burger.playvideo.puretubek.production.utils.Pref
import com.anjlab.android.iab.v3.BillingProcessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

class AboutTest : AppTest() {
    private val store = "https://play.google.com/store/apps/"

    /**
     * Selects a drawer item and returns the intent it started; the !! fails the test when nothing
     * was started.
     */
    private fun MainActivity.opened(item: String) = select(item).let { nextStartedActivity()!! }

    /**
     * Clicks a button of the most recent alert dialog, then idles so the click's work runs before
     * the next assertion.
     */
    private fun press(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        idle()
    }

    @Test
    fun aboutItemsOpenMailStorePagesShareAndPolicy() {
        val main = startMain()
        assertEquals("mailto:feedback@example.com", main.opened("Feedback").dataString)
        assertEquals(store + "details?id=burger.playvideo.puretubek", main.opened("Rate now").dataString)
        Pref.putString("ID_DEVELOPER", "42")
        // The developer id is read from Pref when the item is chosen, so the value written just
        // before appears in the URL.
        assertEquals(store + "dev?id=42", main.opened("More apps").dataString)
        // Share starts a chooser. The real share intent sits inside its EXTRA_INTENT and carries
        // the store page as its text.
        val shared = main.opened("Share").getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(store + "details?id=burger.playvideo.puretubek", shared.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("https://example.com/privacy-policy", main.opened("Privacy policy").dataString)
        val market = "market://details?id=burger.playvideo.puretubek"
        // Once an activity resolves the market URI, Rate now opens that URI instead of the web
        // page.
        shadowOf(main.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(market)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } })
        assertEquals(market, main.opened("Rate now").dataString)
    }

    @Test
    fun leavingTheMainPageAsksForARatingUntilRated() {
        // This flag turns on the prompt shown on Back.
        Pref.putBoolean("SHOW_VIDEO_POPUP", true)
        var main = startMain().apply { onBackPressed() }
        // Neutral closes the app without counting as rated, so the prompt keeps coming.
        press(AlertDialog.BUTTON_NEUTRAL)
        assertTrue(main.isFinishing)
        assertFalse(Pref.getBoolean("IS_RATE", false))
        main = startMain().apply { onBackPressed() }
        // Negative opens the feedback mail and also marks the app as rated.
        press(AlertDialog.BUTTON_NEGATIVE)
        assertEquals("mailto:feedback@example.com", main.nextStartedActivity()!!.dataString)
        assertTrue(Pref.getBoolean("IS_RATE", false))
        // Resets the flag so the positive button is tested from the unrated state.
        Pref.putBoolean("IS_RATE", false)
        main = startMain().apply { onBackPressed() }
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(store + "details?id=burger.playvideo.puretubek", main.nextStartedActivity()!!.dataString)
        assertTrue(Pref.getBoolean("IS_RATE", false))
        // Once the app is rated, Back finishes at once without a dialog.
        main = startMain().apply { onBackPressed() }
        assertTrue(main.isFinishing)
    }

    @Test
    fun removeAdsNeedsBillingAndAPurchaseRemovesThem() {
        val main = startMain()
        // With no billing service, startup already shows a toast saying billing is unavailable.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("In-app billing service is unavailable"))
        main.select("Remove ads")
        assertEquals("Billing not initialized.", ShadowToast.getTextOfLatestToast())
        // The Play billing service is absent: the test itself plays the purchase through MainActivity's handler.
        val handler = ReflectionHelpers.getField<BillingProcessor.IBillingHandler>(
            ReflectionHelpers.getField<BillingProcessor>(main, "bp"), "eventHandler")
        // The purchase sets REMOVED_ADS and shows a dialog whose positive button finishes the
        // activity.
        handler.onProductPurchased("remove_ads", null)
        idle()
        assertTrue(Pref.getBoolean("REMOVED_ADS", false))
        press(AlertDialog.BUTTON_POSITIVE)
        assertTrue(main.isFinishing)
        // A further purchase of the same product only shows the bought toast.
        handler.onProductPurchased("remove_ads", null)
        assertEquals(main.getString(R.string.bought), ShadowToast.getTextOfLatestToast())
    }
}
