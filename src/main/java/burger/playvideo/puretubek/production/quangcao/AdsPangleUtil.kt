/*
 * Wraps the Pangle SDK for one activity. Banners walk a list of unit ids until one fills, and
 * native ads are dropped into a container. Interstitials load and show in one step. One rewarded
 * video is kept preloaded in rewardVideoAd and reloaded after each close. The SDK's show and close
 * events set and clear the showing flags.
 */
package burger.playvideo.puretubek.production.quangcao

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import burger.playvideo.puretubek.R
import burger.playvideo.puretubek.production.callback.RewardVideoCallback
import burger.playvideo.puretubek.production.callback.ShowAdsCallback
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

class AdsPangleUtil(private val activity: Activity) {
    var mInterstitialShowing = false
    var mRewardVideoShowing = false
    private val adNative = TTAdSdk.getAdManager().createAdNative(activity)
    /**
     * Holds at most one loaded rewarded ad; null means none is ready.
     */
    private var rewardVideoAd: TTRewardVideoAd? = null

    init {
        loadRewardVideo()
    }

    private fun slot(codeId: String) = AdSlot.Builder().setCodeId(codeId).build()

    /** Loads an express ad and hands its view on, or reports the failure. */
    private fun expressListener(onError: () -> Unit, onView: (View) -> Unit) = object : TTAdNative.NativeExpressAdListener {
        override fun onError(code: Int, message: String) = onError()
        // Only the first ad of a load is used.
        override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) = onView(ads[0].expressAdView)
    }

    /**
     * Clears whatever the container held before adding the ad, and unhides it.
     */
    private fun show(container: ViewGroup, view: View) {
        container.visibility = View.VISIBLE
        container.removeAllViews()
        container.addView(view)
    }

    /** Tries the banner units in turn; fails when none has an ad. */
    fun addBannerPangleWaterfall320x50(container: ViewGroup, callback: ShowAdsCallback, unit: Int = 0) {
        val units = activity.resources.getStringArray(R.array.pangle_banner_ids)
        // Example: with three ids, failures on units 0, 1 and 2 recurse to unit 3, which equals
        // units.size, so callback.failed() runs once.
        if (unit == units.size) return callback.failed()
        adNative.loadBannerExpressAd(slot(units[unit]), expressListener({
            addBannerPangleWaterfall320x50(container, callback, unit + 1)
        }) {
            show(container, it)
            callback.success()
        })
    }

    /**
     * Uses a fresh TTAdNative for the given context. Load errors are ignored, so the container
     * stays as it was.
     */
    private fun loadNative(container: ViewGroup, context: Context, onView: (View) -> Unit) =
        TTAdSdk.getAdManager().createAdNative(context).loadNativeExpressAd(
            slot(context.getString(R.string.pangle_native_id)), expressListener({}) {
                onView(it)
                show(container, it)
            })

    fun loadNativeAds(container: ViewGroup, context: Context) = loadNative(container, context) {}

    /**
     * Also stores the ad view in itemNative.view before it is added to the container.
     */
    fun loadNativeAdsInList(container: ViewGroup, context: Context, itemNative: ItemNative) =
        loadNative(container, context) { itemNative.view = it }

    /**
     * Nothing is preloaded: each call requests a new ad and shows it as soon as it loads, and
     * callback.success fires once it is shown.
     */
    fun showIntertitialPangle(callback: ShowAdsCallback) {
        adNative.loadFullScreenVideoAd(slot(activity.getString(R.string.pangle_interstitial_id)),
            object : TTAdNative.FullScreenVideoAdListener {
                override fun onError(code: Int, message: String) = callback.failed()
                override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
                    ad.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                        override fun onAdShow() {
                            mInterstitialShowing = true
                            callback.success()
                        }
                        override fun onAdClose() {
                            mInterstitialShowing = false
                        }
                    })
                    ad.showFullScreenVideoAd(activity)
                }
            })
    }

    /**
     * On error rewardVideoAd stays null, so isRewardAvailable reports false until a later load
     * succeeds.
     */
    private fun loadRewardVideo() {
        adNative.loadRewardVideoAd(slot(activity.getString(R.string.pangle_reward_id)), object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, message: String) {}
            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
                rewardVideoAd = ad
            }
        })
    }

    fun isRewardAvailable() = rewardVideoAd != null

    fun showRewardVideo(callback: RewardVideoCallback) {
        // With no ad ready this returns, and the callback is never called.
        val ad = rewardVideoAd ?: return
        // Cleared before showing so the same ad can't be shown twice; onAdClose loads the next
        // one.
        rewardVideoAd = null
        ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
            override fun onAdShow() {
                mRewardVideoShowing = true
            }
            override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String) {
                // onRewarded fires only when the SDK verifies the reward.
                if (rewardVerify) callback.onRewarded()
            }
            override fun onAdClose() {
                mRewardVideoShowing = false
                callback.onVideoClose()
                loadRewardVideo()
            }
        })
        ad.showRewardVideoAd(activity)
    }
}
