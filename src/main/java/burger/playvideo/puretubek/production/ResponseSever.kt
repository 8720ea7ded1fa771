/*
 * A plain holder for a remote configuration. Each property is nullable and starts as null, so a
 * key absent from the data leaves its field null and every reader must pick its own default. Being
 * Serializable lets the whole object go into a Bundle or Intent extra.
 */
package burger.playvideo.puretubek.production

import java.io.Serializable

/** The remote config; the JSON keys are the field names. */
class ResponseSever : Serializable {
    var idDeveloper: String? = null
    var oldUser: Boolean? = null
    var intervalShowAds: Int? = null
    var typeShowAds: Int? = null
    var countClickFirstShow: Int? = null
    var showDownload: Boolean? = null
    var showMusicBackground: Boolean? = null
    var showVideoPopup: Boolean? = null
    var showBrowserShare: Boolean? = null
    var showAllWhenOld: Boolean? = null
    var showOptionLeftMenu: Boolean? = null
    var showAds: Boolean? = null
    var playBackground: Boolean? = null
    var showTrending: Boolean? = null
    var hideTrendingNewUser: Boolean? = null
    var packageNameApp1: String? = null
    var packageNameApp2: String? = null
    var linkNewApp: String? = null
    /**
     * titleNewApp, messageNewApp and linkImageNewApp, like the UpdateApp and RemoveApp groups
     * below, have the shape of the title, message and linkImage parameters of the dialogs in
     * ServerDialogs.
     */
    var titleNewApp: String? = null
    var messageNewApp: String? = null
    var linkImageNewApp: String? = null
    var versionNameNew: String? = null
    var linkUpdateApp: String? = null
    var titleUpdateApp: String? = null
    var messageUpdateApp: String? = null
    var linkImageUpdateApp: String? = null
    var showDialogRemoveApp: Boolean? = null
    var messageRemoveApp: String? = null
    var titleRemoveApp: String? = null
    var linkImageAppReplace: String? = null
    var linkAppReplace: String? = null
}
