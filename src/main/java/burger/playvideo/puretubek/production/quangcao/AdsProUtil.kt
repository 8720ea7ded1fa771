/*
 * Sends banner, interstitial, native and reward video requests to two network helpers, one for
 * Pangle and one for IronSource, both built from the same Activity. The stored TYPE_SHOW_ADS value
 * (default 2) decides which network is tried first. For banners and interstitials the second
 * network is tried only from the first one's failed() callback. Reward videos instead check
 * availability up front. Interstitial frequency comes from a click counter and settings kept in
 * Pref. Native ads go only through Pangle, and list rows cache their loaded state in ItemNative.
 */
package burger.playvideo.puretubek.production.quangcao

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import burger.playvideo.puretubek.production.callback.LoadInterstitialCallback
import burger.playvideo.puretubek.production.callback.RewardVideoCallback
import burger.playvideo.puretubek.production.callback.ShowAdsCallback
import burger.playvideo.puretubek.production.utils.LogUtil
import burger.playvideo.puretubek.production.utils.Pref

class AdsProUtil(private var mActivity: Activity) {

    private val Log_Banner = "Log_Banner"
    private val Log_RewardVideo = "Log_RewardVideo"
    val Log_Interstitial = "Log_Interstitial"
    private val Log_Native = "Log_Native"


    /**
     * Both helpers are typed nullable but are assigned from constructor calls, so they are
     * non-null here. The ?. calls below are therefore never skipped.
     */
    val adsPangleUtil: AdsPangleUtil? = AdsPangleUtil(mActivity)

    /**
     * The load callback given to the IronSource helper has empty bodies, so load success, failure
     * and close are not acted on in this class.
     */
    val adsIronSourceUtil: AdsIronSourceUtil? =
        AdsIronSourceUtil(
            mActivity,
            object : LoadInterstitialCallback {
                override fun loadSuccess() {}

                override fun loadFailed() {}

                override fun closeInterstitial() {}

            }
        )


    // 1 = IronSource first, 2 = Pangle first; the other network is the fallback
    fun addBanner(bannerContainer: ViewGroup) {
        // Any stored value other than 1 or 2 matches no branch of the when, so no banner is
        // requested at all.
        val typeShowAds: Int = Pref.getInt("TYPE_SHOW_ADS", 2)

        when (typeShowAds) {

            1 -> {
                adsIronSourceUtil?.addBannerIronSource(
                    bannerContainer,
                    object : ShowAdsCallback {
                        override fun success() {

                        }

                        // The fallback runs only after the first network reports failure. If the
                        // second network also fails, its empty failed() leaves the container as
                        // the helpers left it.
                        override fun failed() {
                            adsPangleUtil?.addBannerPangleWaterfall320x50(
                                bannerContainer,
                                object : ShowAdsCallback {
                                    override fun success() {

                                    }

                                    override fun failed() {

                                    }
                                })
                        }
                    })
            }

            2 -> {
                adsPangleUtil?.addBannerPangleWaterfall320x50(
                    bannerContainer,
                    object : ShowAdsCallback {
                        override fun success() {

                        }

                        override fun failed() {
                            adsIronSourceUtil?.addBannerIronSource(
                                bannerContainer,
                                object : ShowAdsCallback {
                                    override fun success() {

                                    }

                                    override fun failed() {

                                    }
                                })
                        }
                    })
            }
        }
    }


    //region ---------------------------- Init Interstitial --------------------------------------

    fun checkToShowInterstitial() {
        // Each call raises the counter by one and stores it while it is at most 1000. The call
        // that reaches 1001 stores 0 but still tests 1001 below, and 1001 % 5 = 1, so no ad shows
        // on that call.
        var countClick = Pref.getInt("COUNT_CLICK", 0)
        countClick++

        LogUtil.debug(Log_Interstitial, "countClick: $countClick")

        if (countClick <= 1000) {
            Pref.putInt("COUNT_CLICK", countClick)
        } else {
            Pref.putInt("COUNT_CLICK", 0)
        }

        // The interval and first-show values come from Pref with defaults of 5 and 4.
        val intervalShowAds: Int = Pref.getInt("INTERVAL_SHOW_ADS", 5)

        val valueClickFirstShow: Int = Pref.getInt("VALUE_CLICK_FIRST_SHOW", 4)


        var isRemoveAds = Pref.getBoolean("REMOVED_ADS", false)
        var showAdWhenLoad = Pref.getBoolean("SHOW_ADS", false)

        // With the defaults an ad shows on counts 4, 9, 14, and so on. If the stored first-show
        // value is not less than the interval, the remainder never equals it and no interstitial
        // is shown. Both flag checks live here, not in showInterstitial.
        if (countClick % intervalShowAds == valueClickFirstShow && !isRemoveAds && showAdWhenLoad) {

            showInterstitial()

        }
    }

    /**
     * Can be called directly to show an interstitial without the click counter or the REMOVED_ADS
     * and SHOW_ADS checks. It uses the same order-and-fallback pattern as addBanner.
     */
    fun showInterstitial() {
        val typeShowAds: Int = Pref.getInt("TYPE_SHOW_ADS", 2)

        when (typeShowAds) {

            1 -> {
                adsIronSourceUtil?.showInterstitialIronSource(object : ShowAdsCallback {
                    override fun success() {
                        LogUtil.debug(
                            Log_Interstitial,
                            "show Interstitial IronSource success"
                        )
                    }

                    // Pangle is tried only when IronSource reports failure. If both fail, the
                    // outcome is only logged and nothing is retried.
                    override fun failed() {
                        LogUtil.debug(Log_Interstitial, "show Interstitial IronSource failed")
                        adsPangleUtil?.showIntertitialPangle(object : ShowAdsCallback {
                            override fun success() {
                                LogUtil.debug(
                                    Log_Interstitial,
                                    "show Interstitial Pangle success"
                                )
                            }

                            override fun failed() {
                                LogUtil.debug(Log_Interstitial, "show Interstitial Pangle failed")
                            }
                        })
                    }
                })
            }

            2 -> {
                adsPangleUtil?.showIntertitialPangle(object : ShowAdsCallback {
                    override fun success() {
                        LogUtil.debug(Log_Interstitial, "show Interstitial Pangle success")
                    }

                    override fun failed() {
                        LogUtil.debug(Log_Interstitial, "show Interstitial Pangle failed")
                        adsIronSourceUtil?.showInterstitialIronSource(object : ShowAdsCallback {
                            override fun success() {
                                LogUtil.debug(
                                    Log_Interstitial,
                                    "show Interstitial IronSource success"
                                )
                            }

                            override fun failed() {
                                LogUtil.debug(
                                    Log_Interstitial,
                                    "show Interstitial IronSource failed"
                                )
                            }
                        })
                    }
                })
            }
        }
    }
    /**
     * Returns true as soon as either helper reports an interstitial or reward video on screen.
     * Banners and native ads are not counted.
     */
    fun isAdsShowing(): Boolean {
        adsIronSourceUtil?.let {
            if (it.mInterstitialShowing || it.mVideoRewardShowing) {
                return true
            }
        }
        adsPangleUtil?.let {
            if (it.mInterstitialShowing || it.mRewardVideoShowing) {
                return true
            }
        }
        return false
    }

    //endregion

    //region --------------------------------- Native Ads ---------------------------------------

    //Chi Load 1 cai
    fun loadNativeAds(adContainer: ViewGroup, mContext: Context) {
        // Native ads are loaded only through the Pangle helper, whatever TYPE_SHOW_ADS holds.
        adsPangleUtil?.loadNativeAds(adContainer, mContext)
    }

    //load in list
    fun loadNativeAdsInList(
        adContainer: ViewGroup, mContext: Context, itemNative: ItemNative
    ) {
        // nativeLoaded is set right after the load request returns, not when the ad arrives. A
        // later call made while itemNative.view is still null matches neither branch and leaves
        // the container unchanged.
        if (!itemNative.nativeLoaded) {

            LogUtil.debug("NativePangle", "Load New")
            adsPangleUtil?.loadNativeAdsInList(adContainer, mContext, itemNative)

            itemNative.nativeLoaded = true

        } else if (itemNative.view != null) {
            LogUtil.debug("NativePangle", "loaded. just add view")
            val view = itemNative.view
            // detach the cached view from its previous container before reusing it
            if (view!!.parent != null) {
                (view.parent as ViewGroup).removeView(view)
            }

            // The container is shown and emptied first so it holds only this ad view. The view
            // fills the width and wraps its height.
            adContainer.visibility = View.VISIBLE
            adContainer.removeAllViews()
            adContainer.addView(
                view, RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )

        }

    }

    //endregion

    //region ---------------------------- Init Video Reward --------------------------------------

    fun isRewardVideoAvailable(): Boolean {
        // Reports no reward while REMOVED_ADS is true or SHOW_ADS is false. When both allow ads,
        // it is true if either network has a reward ready.
        var isRemoveAds = Pref.getBoolean("REMOVED_ADS", false)
        var showAdWhenLoad = Pref.getBoolean("SHOW_ADS", false)

        if (!isRemoveAds && showAdWhenLoad) {
            // IronSource is checked first regardless of TYPE_SHOW_ADS. Either network being ready
            // gives true, so the order does not change the result.
            if (adsIronSourceUtil?.isRewardAvailable() == true) return true
            else if (adsPangleUtil?.isRewardAvailable() == true) return true
        }
        return false
    }

    /**
     * Does not read REMOVED_ADS or SHOW_ADS, so callers that want those checks should call
     * isRewardVideoAvailable first. If neither network is ready, or TYPE_SHOW_ADS is not 1 or 2,
     * nothing is shown and the caller's callback is never invoked.
     */
    fun showRewardVideo(rewardVideoCallback: RewardVideoCallback) {
        val typeShowAds: Int = Pref.getInt("TYPE_SHOW_ADS", 2)
        when (typeShowAds) {

            1 -> {
                // Availability is checked before showing, so the fallback network is chosen
                // without waiting for a failure. Both callback methods are passed straight through
                // to the caller.
                if (adsIronSourceUtil?.isRewardAvailable() == true) {
                    adsIronSourceUtil?.showRewardVideo(object : RewardVideoCallback {
                        override fun onVideoClose() {
                            rewardVideoCallback.onVideoClose()
                        }

                        override fun onRewarded() {
                            rewardVideoCallback.onRewarded()
                        }
                    })

                } else {
                    if (adsPangleUtil?.isRewardAvailable() == true) {
                        adsPangleUtil?.showRewardVideo(object : RewardVideoCallback {

                            override fun onVideoClose() {
                                rewardVideoCallback.onVideoClose()
                            }

                            override fun onRewarded() {
                                rewardVideoCallback.onRewarded()
                            }
                        })
                    }
                }
            }

            2 -> {
                // With type 2, Pangle is used when ready, else IronSource. This mirrors the type 1
                // branch with the roles swapped.
                if (adsPangleUtil?.isRewardAvailable() == true) {
                    adsPangleUtil?.showRewardVideo(object : RewardVideoCallback {
                        override fun onVideoClose() {
                            rewardVideoCallback.onVideoClose()
                        }

                        override fun onRewarded() {
                            rewardVideoCallback.onRewarded()
                        }
                    })
                } else {
                    if (adsIronSourceUtil?.isRewardAvailable() == true) {
                        adsIronSourceUtil?.showRewardVideo(object : RewardVideoCallback {

                            override fun onVideoClose() {
                                rewardVideoCallback.onVideoClose()
                            }

                            override fun onRewarded() {
                                rewardVideoCallback.onRewarded()
                            }
                        })
                    }
                }
            }
        }
    }
    //endregion
}
