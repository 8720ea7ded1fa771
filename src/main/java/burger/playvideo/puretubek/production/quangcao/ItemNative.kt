/*
 * A per-row holder for a native ad; loadNativeAdsInList stores the loaded view in view.
 */
package burger.playvideo.puretubek.production.quangcao

import android.view.View

/** A native ad slot in a list: loaded once, its view reused. */
class ItemNative {
    var nativeLoaded = false
    var view: View? = null
}
