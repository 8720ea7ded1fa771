/*
 * Wraps the IronSource SDK for one activity. Construction starts the SDK, installs global
 * interstitial and rewarded listeners, and loads the first interstitial. The show methods store
 * the caller's callback in a field those listeners read, and the showing flags track whether a
 * full-screen ad is up.
 */
package burger.playvideo.puretubek.production.quangcao

import android.app.Activity
import android.view.ViewGroup
import burger.playvideo.puretubek.R
import burger.playvideo.puretubek.production.callback.LoadInterstitialCallback
import burger.playvideo.puretubek.production.callback.RewardVideoCallback
import burger.playvideo.puretubek.production.callback.ShowAdsCallback
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.IronSourceError
import com.ironsource.mediationsdk.BannerListener
import com.ironsource.mediationsdk.InterstitialListener
import com.ironsource.mediationsdk.RewardedVideoListener

class AdsIronSourceUtil(private val activity: Activity, private val loadCallback: LoadInterstitialCallback) {
    var mInterstitialShowing = false
    var mVideoRewardShowing = false
    /**
     * Replaced by each show call, so only the latest caller hears a show result; rewardCallback
     * works the same way.
     */
    private var interstitialCallback: ShowAdsCallback? = null
    private var rewardCallback: RewardVideoCallback? = null

    init {
        IronSource.init(activity, activity.getString(R.string.ironsource_app_key))
        // IronSource keeps a single listener of each kind, so an instance built later takes over
        // these events.
        IronSource.setInterstitialListener(object : InterstitialListener {
            override fun onInterstitialAdReady() = loadCallback.loadSuccess()
            override fun onInterstitialAdLoadFailed(error: IronSourceError) = loadCallback.loadFailed()
            override fun onInterstitialAdShowSucceeded() {
                mInterstitialShowing = true
                interstitialCallback?.success()
            }
            override fun onInterstitialAdShowFailed(error: IronSourceError) {
                interstitialCallback?.failed()
            }
            override fun onInterstitialAdClosed() {
                mInterstitialShowing = false
                loadCallback.closeInterstitial()
                // Loading again on close keeps an interstitial ready for the next show.
                IronSource.loadInterstitial()
            }
        })
        IronSource.setRewardedVideoListener(object : RewardedVideoListener {
            override fun onRewardedVideoAdOpened() {
                mVideoRewardShowing = true
            }
            override fun onRewardedVideoAdClosed() {
                mVideoRewardShowing = false
                rewardCallback?.onVideoClose()
            }
            override fun onRewardedVideoAdRewarded() {
                rewardCallback?.onRewarded()
            }
        })
        IronSource.loadInterstitial()
    }

    fun addBannerIronSource(container: ViewGroup, callback: ShowAdsCallback) {
        val banner: IronSourceBannerLayout = IronSource.createBanner(activity)
        banner.bannerListener = object : BannerListener {
            override fun onBannerAdLoaded() {
                // The banner is added to the container only after it has loaded, so a failed load
                // leaves the container unchanged.
                container.addView(banner)
                callback.success()
            }
            override fun onBannerAdLoadFailed(error: IronSourceError) = callback.failed()
        }
        IronSource.loadBanner(banner)
    }

    /** Shows the loaded interstitial; without one it fails and loads the next. */
    fun showInterstitialIronSource(callback: ShowAdsCallback) {
        // Set before showing, so the listener's success or failed for this show reaches this
        // caller.
        interstitialCallback = callback
        if (IronSource.isInterstitialReady()) IronSource.showInterstitial()
        else {
            callback.failed()
            IronSource.loadInterstitial()
        }
    }

    fun isRewardAvailable() = IronSource.isRewardedVideoAvailable()

    fun showRewardVideo(callback: RewardVideoCallback) {
        rewardCallback = callback
        // Shows without checking availability; isRewardAvailable is the check callers have for
        // that.
        IronSource.showRewardedVideo()
    }
}
