// Stand-in for the Pangle ad SDK, which no registry reached here serves. It reaches no ad network: it
// has an ad to give only after a test's own call sets TTAdSdk.fill. A banner or native ad is a plain
// view; a shown full-screen ad is a dialog that stays until it is closed. Listeners are called as the SDK calls them.
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView

object TTAdSdk {
    /** Whether the network has ads to give: off unless a test sets it. */
    @JvmField var fill = false

    fun getAdManager() = TTAdManager()
}

class TTAdManager {
    fun createAdNative(context: Context) = TTAdNative(context)
}

class AdSlot private constructor(val codeId: String) {
    class Builder {
        private var codeId = ""
        fun setCodeId(codeId: String) = apply { this.codeId = codeId }
        fun build() = AdSlot(codeId)
    }
}

private const val NO_FILL = 20001

private fun adView(context: Context) = TextView(context).apply { text = "Ad" }

private fun showAd(activity: Activity, onShow: () -> Unit, onClose: () -> Unit) {
    Dialog(activity).apply {
        setContentView(adView(activity))
        setOnDismissListener { onClose() }
        show()
    }
    onShow()
}

class TTAdNative(private val context: Context) {
    interface NativeExpressAdListener {
        fun onError(code: Int, message: String)
        fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>)
    }

    interface FullScreenVideoAdListener {
        fun onError(code: Int, message: String)
        fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd)
    }

    interface RewardVideoAdListener {
        fun onError(code: Int, message: String)
        fun onRewardVideoAdLoad(ad: TTRewardVideoAd)
    }

    fun loadBannerExpressAd(slot: AdSlot, listener: NativeExpressAdListener) = loadNativeExpressAd(slot, listener)

    /**
     * Answers before the call returns, on the caller's thread, while the Pangle SDK calls the
     * listener later, after a network request.
     */
    fun loadNativeExpressAd(slot: AdSlot, listener: NativeExpressAdListener) =
        if (TTAdSdk.fill) listener.onNativeExpressAdLoad(listOf(TTNativeExpressAd(adView(context))))
        else listener.onError(NO_FILL, "no ad for ${slot.codeId}")

    fun loadFullScreenVideoAd(slot: AdSlot, listener: FullScreenVideoAdListener) =
        if (TTAdSdk.fill) listener.onFullScreenVideoAdLoad(TTFullScreenVideoAd())
        else listener.onError(NO_FILL, "no ad for ${slot.codeId}")

    fun loadRewardVideoAd(slot: AdSlot, listener: RewardVideoAdListener) =
        if (TTAdSdk.fill) listener.onRewardVideoAdLoad(TTRewardVideoAd())
        else listener.onError(NO_FILL, "no ad for ${slot.codeId}")
}

class TTNativeExpressAd(val expressAdView: View)

class TTFullScreenVideoAd {
    interface FullScreenVideoAdInteractionListener {
        fun onAdShow()
        fun onAdClose()
    }

    private var listener: FullScreenVideoAdInteractionListener? = null

    fun setFullScreenVideoAdInteractionListener(listener: FullScreenVideoAdInteractionListener) {
        this.listener = listener
    }

    fun showFullScreenVideoAd(activity: Activity) = showAd(activity, { listener?.onAdShow() }) { listener?.onAdClose() }
}

class TTRewardVideoAd {
    interface RewardAdInteractionListener {
        fun onAdShow()
        fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String)
        fun onAdClose()
    }

    private var listener: RewardAdInteractionListener? = null

    fun setRewardAdInteractionListener(listener: RewardAdInteractionListener) {
        this.listener = listener
    }

    /** The reward is granted when the watched video is closed. */
    fun showRewardVideoAd(activity: Activity) = showAd(activity, { listener?.onAdShow() }) {
        // Always reports a verified reward of 1 named "reward", where the SDK passes the reward
        // set for the ad slot.
        listener?.onRewardVerify(true, 1, "reward")
        listener?.onAdClose()
    }
}
