/*
 * One-shot listener interfaces: each method names an outcome that a dialog or ad helper reports
 * back, such as the button pressed or whether an ad showed, loaded or was closed.
 */
package burger.playvideo.puretubek.production.callback

interface NewAppCallback {
    fun cancel()
    fun agree()
}

interface UpdateAppCallback {
    fun agree()
    fun cancel()
}

interface RemoveAppCallback {
    fun installNow()
}

interface RateAppCallback {
    fun later()
    fun dislike()
    fun like()
}

interface YesNoCallback {
    fun yes()
    fun no()
}

interface ShowAdsCallback {
    fun success()
    fun failed()
}

interface LoadInterstitialCallback {
    fun loadSuccess()
    fun loadFailed()
    fun closeInterstitial()
}

interface RewardVideoCallback {
    fun onVideoClose()
    fun onRewarded()
}
