// Stand-in for the IronSource mediation SDK, which no registry reached here serves. It reaches no ad
// network: it has an ad to give only after a test's own call sets IronSource.fill. A shown ad is a dialog
// that stays until it is closed; the listeners are called as the SDK calls them.
package com.ironsource.mediationsdk

import android.app.Activity
import android.app.Dialog
import android.widget.FrameLayout
import android.widget.TextView

class IronSourceError(val errorCode: Int, val errorMessage: String)

interface BannerListener {
    fun onBannerAdLoaded()
    fun onBannerAdLoadFailed(error: IronSourceError)
}

interface InterstitialListener {
    fun onInterstitialAdReady()
    fun onInterstitialAdLoadFailed(error: IronSourceError)
    fun onInterstitialAdShowSucceeded()
    fun onInterstitialAdShowFailed(error: IronSourceError)
    fun onInterstitialAdClosed()
}

interface RewardedVideoListener {
    fun onRewardedVideoAdOpened()
    fun onRewardedVideoAdClosed()
    fun onRewardedVideoAdRewarded()
}

class IronSourceBannerLayout(activity: Activity) : FrameLayout(activity) {
    var bannerListener: BannerListener? = null
}

object IronSource {
    /** Whether the network has ads to give: off unless a test sets it. */
    @JvmField var fill = false
    private val noFill = IronSourceError(509, "No ads to show")
    private var activity: Activity? = null
    private var interstitialListener: InterstitialListener? = null
    private var rewardedVideoListener: RewardedVideoListener? = null
    private var interstitialReady = false

    /**
     * The app key is ignored and nothing is initialized; only the activity is kept, for showing
     * dialogs.
     */
    fun init(activity: Activity, appKey: String) {
        this.activity = activity
    }

    fun onResume(activity: Activity) {
        this.activity = activity
    }

    /**
     * Empty here, while the real SDK pauses its work for the activity.
     */
    fun onPause(activity: Activity) {}

    fun setInterstitialListener(listener: InterstitialListener) {
        interstitialListener = listener
    }

    fun setRewardedVideoListener(listener: RewardedVideoListener) {
        rewardedVideoListener = listener
    }

    fun createBanner(activity: Activity) = IronSourceBannerLayout(activity).apply { addView(adView(activity)) }

    fun loadBanner(banner: IronSourceBannerLayout) {
        if (fill) banner.bannerListener?.onBannerAdLoaded() else banner.bannerListener?.onBannerAdLoadFailed(noFill)
    }

    fun loadInterstitial() {
        interstitialReady = fill
        if (fill) interstitialListener?.onInterstitialAdReady() else interstitialListener?.onInterstitialAdLoadFailed(noFill)
    }

    fun isInterstitialReady() = interstitialReady

    fun showInterstitial() {
        if (!interstitialReady) {
            interstitialListener?.onInterstitialAdShowFailed(noFill)
            return
        }
        interstitialReady = false
        showAd { interstitialListener?.onInterstitialAdClosed() }
        interstitialListener?.onInterstitialAdShowSucceeded()
    }

    /**
     * Follows fill directly with no load step, whereas the real SDK reports availability only
     * after loading a video.
     */
    fun isRewardedVideoAvailable() = fill

    fun showRewardedVideo() {
        if (!fill) return
        showAd {
            rewardedVideoListener?.onRewardedVideoAdRewarded()
            rewardedVideoListener?.onRewardedVideoAdClosed()
        }
        rewardedVideoListener?.onRewardedVideoAdOpened()
    }

    private fun adView(activity: Activity) = TextView(activity).apply { text = "Ad" }

    private fun showAd(onClose: () -> Unit) = Dialog(activity!!).apply {
        setContentView(adView(activity!!))
        setOnDismissListener { onClose() }
        show()
    }
}
