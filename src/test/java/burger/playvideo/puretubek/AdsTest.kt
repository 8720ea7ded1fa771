/*
 * Exercises how AdsProUtil chooses between the IronSource and TTAdSdk networks for banners,
 * interstitials, native list ads and reward videos. Turning a fill flag off mid-test makes that
 * network run out of ads. The Pref flags SHOW_ADS, REMOVED_ADS, TYPE_SHOW_ADS and COUNT_CLICK
 * decide whether ads appear and which network is tried first.
 */
package burger.playvideo.puretubek

import android.widget.FrameLayout
import burger.playvideo.puretubek.production.callback.RewardVideoCallback
import burger.playvideo.puretubek.production.quangcao.AdsProUtil
import burger.playvideo.puretubek.production.quangcao.ItemNative
import burger.playvideo.puretubek.production.utils.Pref
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class AdsTest : AppTest() {
    /** AdsProUtil as MainActivity creates it; each network has ads when its fill is on. */
    private fun ads(ironSource: Boolean, pangle: Boolean): AdsProUtil {
        IronSource.fill = ironSource
        TTAdSdk.fill = pangle
        startMain()
        // MainActivity keeps the instance in its companion, so the one built at start is the one
        // under test.
        return MainActivity.adsProUtil!!
    }

    /**
     * TYPE_SHOW_ADS picks the network to try first. The banner lands as the container's first
     * child, or the result is null when neither network filled.
     */
    private fun AdsProUtil.banner(type: Int) = FrameLayout(context).also {
        Pref.putInt("TYPE_SHOW_ADS", type)
        addBanner(it)
    }.getChildAt(0)

    /**
     * An ad is closed by dismissing its dialog; idle then runs the close callbacks.
     */
    private fun closeAd() = ShadowDialog.getLatestDialog().dismiss().also { idle() }

    @Test
    fun bannerComesFromTheTypesNetworkFirstThenTheOther() {
        val ads = ads(ironSource = true, pangle = true)
        // Type 1 tries IronSource first and type 2 the other network, as long as both fill.
        assertTrue(ads.banner(1) is IronSourceBannerLayout)
        assertFalse(ads.banner(2) is IronSourceBannerLayout)
        IronSource.fill = false
        // With IronSource empty, type 1 falls back to the other network; likewise, with TTAdSdk
        // empty, type 2 falls back to IronSource.
        assertFalse(ads.banner(1) is IronSourceBannerLayout)
        IronSource.fill = true
        TTAdSdk.fill = false
        assertTrue(ads.banner(2) is IronSourceBannerLayout)
        IronSource.fill = false
        // When neither network fills, the container stays empty.
        assertNull(ads.banner(1))
    }

    @Test
    fun interstitialShowsOnTheFourthClickOnlyWithAdsOnAndNotRemoved() {
        val ads = ads(ironSource = false, pangle = true)
        Pref.putBoolean("SHOW_ADS", true)
        // SHOW_ADS must be on; the first three clicks are only counted.
        repeat(3) { ads.checkToShowInterstitial() }
        assertFalse(ads.isAdsShowing())
        ads.checkToShowInterstitial()
        assertTrue(ads.isAdsShowing())
        closeAd()
        assertFalse(ads.isAdsShowing())
        // The first pass turns REMOVED_ADS on and the second turns SHOW_ADS off. In both passes no
        // interstitial shows, even with COUNT_CLICK set to 8 beforehand.
        for (flag in listOf("REMOVED_ADS", "SHOW_ADS")) {
            Pref.putBoolean(flag, flag == "REMOVED_ADS")
            Pref.putInt("COUNT_CLICK", 8)
            ads.checkToShowInterstitial()
            assertFalse(ads.isAdsShowing())
        }
    }

    @Test
    fun interstitialFallsBackToIronSourceWhenPangleHasNone() {
        val ads = ads(ironSource = true, pangle = false)
        // TTAdSdk has no interstitial, so the IronSource one is shown and marks itself as showing.
        ads.showInterstitial()
        assertTrue(ads.adsIronSourceUtil!!.mInterstitialShowing)
        closeAd()
        assertFalse(ads.isAdsShowing())
    }

    @Test
    fun nativeAdInAListLoadsOnceThenReusesItsView() {
        val ads = ads(ironSource = false, pangle = true)
        val item = ItemNative()
        // The first load creates the ad view and keeps it on the item.
        val first = FrameLayout(context).also { ads.loadNativeAdsInList(it, context, item) }
        val view = item.view!!
        TTAdSdk.fill = false
        // With fill off, a second load still succeeds by reusing item.view. A view can have only
        // one parent, so it leaves the first container, which ends up empty.
        val second = FrameLayout(context).also { ads.loadNativeAdsInList(it, context, item) }
        assertSame(view, second.getChildAt(0))
        assertEquals(0, first.childCount)
    }

    @Test
    fun rewardVideoNeedsAdsOnAndForwardsItsCallbacks() {
        val ads = ads(ironSource = true, pangle = false)
        // Reward videos stay unavailable while SHOW_ADS is off, even with IronSource filling.
        assertFalse(ads.isRewardVideoAvailable())
        Pref.putBoolean("SHOW_ADS", true)
        assertTrue(ads.isRewardVideoAvailable())
        val events = mutableListOf<String>()
        ads.showRewardVideo(object : RewardVideoCallback {
            override fun onVideoClose() {
                events += "close"
            }

            override fun onRewarded() {
                events += "reward"
            }
        })
        assertTrue(ads.isAdsShowing())
        closeAd()
        // Closing delivers the reward before the close callback.
        assertEquals(listOf("reward", "close"), events)
    }
}
