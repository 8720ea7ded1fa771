/*
 * Runs the app's main screen. onCreate applies theme and language, inflates the view bindings,
 * opens the first fragment and builds the navigation drawer. It then applies a server response
 * passed in the launch intent, starts the ad helper and connects in-app billing. The drawer menu
 * is rebuilt from scratch whenever it changes: either the tabs and options groups, or the services
 * group, depending on servicesShown. Drawer taps, incoming intents, key presses and back presses
 * are all sent on to NavigationHelper or to the fragment in the content holder or the player
 * holder. Many Pref flags written from the server response decide which drawer entries and dialogs
 * appear. The bindings must be set in onCreate before any drawer or response code runs, since
 * those methods dereference them with !!.
 */
package burger.playvideo.puretubek

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager

import burger.playvideo.puretubek.databinding.ActivityMainBinding
import burger.playvideo.puretubek.databinding.DrawerHeaderBinding
import burger.playvideo.puretubek.databinding.DrawerLayoutBinding
import burger.playvideo.puretubek.databinding.InstanceSpinnerLayoutBinding
import burger.playvideo.puretubek.databinding.ToolbarLayoutBinding
import burger.playvideo.puretubek.error.ErrorUtil
import burger.playvideo.puretubek.fragments.BackPressable
import burger.playvideo.puretubek.fragments.MainFragment
import burger.playvideo.puretubek.fragments.detail.VideoDetailFragment
import burger.playvideo.puretubek.fragments.list.search.SearchFragment
import burger.playvideo.puretubek.local.feed.notifications.NotificationWorker
import burger.playvideo.puretubek.player.event.OnKeyDownListener
import burger.playvideo.puretubek.player.helper.PlayerHolder
import burger.playvideo.puretubek.player.playqueue.PlayQueue
import burger.playvideo.puretubek.production.ResponseSever
import burger.playvideo.puretubek.production.callback.NewAppCallback
import burger.playvideo.puretubek.production.callback.RateAppCallback
import burger.playvideo.puretubek.production.callback.RemoveAppCallback
import burger.playvideo.puretubek.production.callback.UpdateAppCallback
import burger.playvideo.puretubek.production.callback.YesNoCallback
import burger.playvideo.puretubek.production.quangcao.AdsProUtil
import burger.playvideo.puretubek.production.showDialogNewApp
import burger.playvideo.puretubek.production.showDialogRemoveApp
import burger.playvideo.puretubek.production.showDialogUpdateApp
import burger.playvideo.puretubek.production.utils.goToLink
import burger.playvideo.puretubek.production.utils.isConnectedInternet
import burger.playvideo.puretubek.production.utils.newApp
import burger.playvideo.puretubek.production.utils.openFeedback
import burger.playvideo.puretubek.production.utils.openInBrowser
import burger.playvideo.puretubek.production.utils.rateApp
import burger.playvideo.puretubek.production.utils.shareApp
import burger.playvideo.puretubek.production.utils.showDialogRateApp
import burger.playvideo.puretubek.production.utils.showDialogRestart
import burger.playvideo.puretubek.production.utils.toast
import burger.playvideo.puretubek.production.utils.LogUtil
import burger.playvideo.puretubek.production.utils.Pref
import burger.playvideo.puretubek.util.DeviceUtils
import burger.playvideo.puretubek.util.KioskTranslator
import burger.playvideo.puretubek.util.Localization
import burger.playvideo.puretubek.util.NavigationHelper
import burger.playvideo.puretubek.util.PeertubeHelper
import burger.playvideo.puretubek.util.SerializedCache
import burger.playvideo.puretubek.util.ServiceHelper
import burger.playvideo.puretubek.util.StateSaver
import burger.playvideo.puretubek.util.ThemeHelper
import burger.playvideo.puretubek.views.FocusOverlayView

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.PurchaseInfo
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ironsource.mediationsdk.IronSource

import java.util.ArrayList

import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.StreamingService
import org.schabi.newpipe.extractor.services.peertube.PeertubeInstance

/**
 * Holds the activity-wide state that the drawer, billing and player-start listener read and write
 * across lifecycle callbacks.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Created in initPayment and released in onDestroy; stays null until onCreate reaches
     * initPayment, so payMultiProduct uses a safe call.
     */
    private var bp: BillingProcessor? = null
    private var MERCHANT_ID: String? = null
    private var idPurchase = ""
    private var licenseKey = ""
    /**
     * Set to true only in onBillingInitialized; drawer option 8 checks it before it starts a
     * purchase.
     */
    private var readyToPurchase = false
    val LOG_TAG = "CheckPayment"

    private var drawerLayoutBinding: DrawerLayoutBinding? = null
    private var drawerHeaderBinding: DrawerHeaderBinding? = null
    var mainBinding: ActivityMainBinding? = null
    private var toolbarLayoutBinding: ToolbarLayoutBinding? = null
    private var toggle: ActionBarDrawerToggle? = null
    /**
     * True while the drawer shows the services group instead of the tabs and options groups.
     * toggleServices flips it, and the drawer-closed listener flips it back.
     */
    private var servicesShown: Boolean = false

    /**
     * Non-null only while waiting for the player-started broadcast. onReceive clears it after
     * unregistering, so onDestroy unregisters only a receiver that is still registered.
     */
    private var broadcastReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Theme and language are applied before super.onCreate and before inflation, so the views
        // inflated below already use them.
        ThemeHelper.setDayNightMode(this)
        ThemeHelper.setTheme(this, ServiceHelper.getSelectedServiceId(this))
        Localization.assureCorrectAppLanguage(this)
        super.onCreate(savedInstanceState)
        mainBinding = ActivityMainBinding.inflate(layoutInflater)
        drawerLayoutBinding = mainBinding!!.drawerLayout
        // The navigation view's first header (index 0) is bound separately, because header views
        // are not part of the drawer binding's own fields.
        drawerHeaderBinding = DrawerHeaderBinding.bind(drawerLayoutBinding!!.navigation.getHeaderView(0))
        toolbarLayoutBinding = mainBinding!!.toolbarLayout
        setContentView(mainBinding!!.getRoot())
        // After recreation the FragmentManager restores its own back stack, so fragments are
        // opened only on a fresh start; otherwise a second main fragment would be stacked on the
        // restored one.
        if (supportFragmentManager.getBackStackEntryCount() == 0) {
            initFragments()
        }

        setSupportActionBar(toolbarLayoutBinding!!.toolbar)
        // A drawer setup failure becomes a snackbar rather than a crash. The activity then runs
        // without the toggle and the drawer listeners.
        try {
            setupDrawer()
        } catch (e: Exception) {
            ErrorUtil.showUiErrorSnackbar(this, "Setting up drawer", e)
        }
        if (DeviceUtils.isTv(this)) {
            FocusOverlayView.setupFocusObserver(this)
        }

        // Runs after setContentView because it may look up the player holder through the fragment
        // manager.
        openMiniPlayerUponPlayerStarted()

        // kick off updates for the app and for feeds
        NotificationWorker.initialize(this)

        //handle server response
        if (intent != null) {
            // The safe cast gives null when the extra is missing or has another type, and then the
            // whole response step is skipped.
            val responseSever = intent.getSerializableExtra("KEY_RESPONSE_SEVER") as? ResponseSever
            if (responseSever != null) {
                // This runs after setupDrawer, so the menu already exists and checkResponseSever
                // can add the Downloads item to it directly.
                checkResponseSever(responseSever)
            }
        }

        //init ads
        if (adsProUtil == null) {
            // The helper lives in the companion object, so it is created by the first activity
            // instance that gets here and reused by later ones and recreations.
            adsProUtil = AdsProUtil(this)
        }

        // init in app purchase
        initPayment()


    }

    /**
     * Copies each non-null response field into Pref; a null field leaves the stored value as it
     * was. It then decides whether to add the Downloads item (-4) to the live drawer and shows the
     * new-app, update and replace-app dialogs. The Downloads item is added to the current menu
     * only on a false-to-true change, because addDrawerMenuForCurrentService already built the
     * menu from the old flag. Example: stored SHOW_DOWNLOAD false and showDownload true adds item
     * -4 now and stores true; on the next launch the item comes from
     * addDrawerMenuForCurrentService instead.
     */
    private fun checkResponseSever(responseSever: ResponseSever) {
        val idDeveloperOld = Pref.getString("ID_DEVELOPER", getString(R.string.id_develop))
        // ID_DEVELOPER defaults to the string resource, and it is written only when the server
        // sends a different value.
        if (responseSever.idDeveloper != null && responseSever.idDeveloper != idDeveloperOld) {
            Pref.putString("ID_DEVELOPER", responseSever.idDeveloper!!)
        }
        if (responseSever.oldUser != null) {
            Pref.putBoolean("OLD_USER", responseSever.oldUser!!)
        }
        if (responseSever.intervalShowAds != null) {
            Pref.putInt("INTERVAL_SHOW_ADS", responseSever.intervalShowAds!!)
        }
        if (responseSever.typeShowAds != null) {
            Pref.putInt("TYPE_SHOW_ADS", responseSever.typeShowAds!!)
        }
        if (responseSever.countClickFirstShow != null) {
            Pref.putInt("VALUE_CLICK_FIRST_SHOW", responseSever.countClickFirstShow!!)
        }
        if (responseSever.showDownload != null) {
            val showTab = responseSever.showDownload!!
            val oldValue = Pref.getBoolean("SHOW_DOWNLOAD", false)
            // A change from true to false only updates the flag. The item already in the menu
            // stays until the drawer is rebuilt.
            if (!oldValue && showTab) {
                drawerLayoutBinding!!.navigation.menu.add(R.id.menu_tabs_group, -4, 4, R.string.downloads)
                    .setIcon(R.drawable.ic_file_download)
            }
            Pref.putBoolean("SHOW_DOWNLOAD", showTab)

        }
        if (responseSever.showMusicBackground != null) {
            Pref.putBoolean("SHOW_MUSIC_BACKGROUND", responseSever.showMusicBackground!!)
        }
        if (responseSever.showVideoPopup != null) {
            Pref.putBoolean("SHOW_VIDEO_POPUP", responseSever.showVideoPopup!!)
        }
        if (responseSever.showBrowserShare != null) {
            Pref.putBoolean("SHOW_BROWSER_SHARE", responseSever.showBrowserShare!!)
        }
        // This reads OLD_USER after the write above, so an oldUser value in this same response
        // already counts here.
        if (responseSever.showAllWhenOld == true) {
            val oldUser = Pref.getBoolean("OLD_USER", false)
            if (oldUser) {
                val oldValue = Pref.getBoolean("SHOW_DOWNLOAD", false)
                if (!oldValue) {
                    drawerLayoutBinding!!.navigation.menu.add(
                        R.id.menu_tabs_group, -4, 4,
                        R.string.downloads
                    ).setIcon(R.drawable.ic_file_download)
                }
                Pref.putBoolean("SHOW_DOWNLOAD", true)
                Pref.putBoolean("SHOW_MUSIC_BACKGROUND", true)
                Pref.putBoolean("SHOW_VIDEO_POPUP", true)
                Pref.putBoolean("SHOW_BROWSER_SHARE", true)
            }
        }

        // neu chua show download de kiem tra xem co dang cai app chinh khong
        //nếu cài app chính rồi thì sẽ show ô download, share, video popup, music background
        val showDownload = Pref.getBoolean("SHOW_DOWNLOAD", false)
        // If the flags still hide Downloads, the installed packages are scanned for the two
        // package names. A match turns on all four feature flags.
        if (!showDownload) {
            //hiện tải về cho app chính
            if (responseSever.packageNameApp1 != null) {
                // getInstalledApplications returns only the packages this app is allowed to see on
                // the running Android version, so a match depends on that visibility.
                val listPackageName =
                    packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
                for (i in listPackageName) {
                    if (responseSever.packageNameApp1 == i.packageName) {
                        // The flag is read again inside the loop because an earlier match,
                        // possibly in the first package loop, may already have added the item.
                        // This keeps item -4 from being added twice.
                        val oldValue = Pref.getBoolean("SHOW_DOWNLOAD", false)
                        if (!oldValue) {
                            drawerLayoutBinding!!.navigation.menu.add(
                                R.id.menu_tabs_group, -4, 4,
                                R.string.downloads
                            ).setIcon(R.drawable.ic_file_download)
                        }
                        Pref.putBoolean("SHOW_DOWNLOAD", true)
                        Pref.putBoolean("SHOW_MUSIC_BACKGROUND", true)
                        Pref.putBoolean("SHOW_VIDEO_POPUP", true)
                        Pref.putBoolean("SHOW_BROWSER_SHARE", true)
                    }
                }
            }
            //hiện tải về cho app phụ
            if (responseSever.packageNameApp2 != null) {
                val listPackageName =
                    packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
                for (i in listPackageName) {
                    if (responseSever.packageNameApp2 == i.packageName) {
                        val oldValue = Pref.getBoolean("SHOW_DOWNLOAD", false)
                        if (!oldValue) {
                            drawerLayoutBinding!!.navigation.menu.add(
                                R.id.menu_tabs_group, -4, 4,
                                R.string.downloads
                            ).setIcon(R.drawable.ic_file_download)
                        }
                        Pref.putBoolean("SHOW_DOWNLOAD", true)
                        Pref.putBoolean("SHOW_MUSIC_BACKGROUND", true)
                        Pref.putBoolean("SHOW_VIDEO_POPUP", true)
                        Pref.putBoolean("SHOW_BROWSER_SHARE", true)
                    }
                }
            }
        }

        //show dialog thông báo có app mới
        val oldLinkNewApp = Pref.getString("LINK_NEW_APP", "")
        val isOldUser = Pref.getBoolean("OLD_USER", false)
        // Shown only to old users, and only when the link differs from the last accepted one.
        // LINK_NEW_APP is stored only in agree, so cancelling shows the same dialog again on the
        // next response.
        if (responseSever.linkNewApp != null && responseSever.linkNewApp != oldLinkNewApp && isOldUser) {
            showDialogNewApp(
                this, responseSever.titleNewApp, responseSever.messageNewApp,
                responseSever.linkImageNewApp, object : NewAppCallback {
                    override fun cancel() {

                    }

                    override fun agree() {
                        Pref.putString("LINK_NEW_APP", responseSever.linkNewApp!!)
                        // The link is read back from Pref and checked with isNotBlank, so a blank
                        // link from the server opens nothing.
                        val linkNewApp = Pref.getString("LINK_NEW_APP", "")
                        if (linkNewApp.isNotBlank()) {
                            goToLink(this@MainActivity, linkNewApp)
                        }
                    }

                })
        }

        //show dialog cập nhật app mới
        if (responseSever.versionNameNew != null) {
            // This is plain string inequality, not version ordering. For example, "1.0.2" and
            // "2.0" both differ from the literal and show the dialog; only that exact string skips
            // it.
            if(responseSever.versionNameNew!="1.0.3") {
                val link = responseSever.linkUpdateApp
                if (link != null) {
                    showDialogUpdateApp(
                        this,
                        responseSever.titleUpdateApp, responseSever.messageUpdateApp,
                        responseSever.linkImageUpdateApp, object : UpdateAppCallback {
                            override fun agree() {
                                goToLink(this@MainActivity, link)
                            }

                            override fun cancel() {

                            }

                        })
                }
            }
        }

        //update app replace
        if (responseSever.showDialogRemoveApp != null && responseSever.showDialogRemoveApp!!) {
            showDialogRemoveApp(this,
                responseSever.messageRemoveApp,
                responseSever.linkImageAppReplace,
                responseSever.titleRemoveApp,
                object : RemoveAppCallback {
                    override fun installNow() {
                        val linkAppReplace = responseSever.linkAppReplace
                        if (linkAppReplace != null) {
                            goToLink(this@MainActivity, linkAppReplace)
                        }
                    }
                })
        }
    }


    /**
     * Adds no behaviour beyond the superclass call.
     */
    public override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }


    /**
     * Builds the tab and option items, then connects the toolbar's navigation icon to the
     * DrawerLayout, which is the root of mainBinding. syncState matches the icon to the drawer's
     * current open or closed state.
     */
    private fun setupDrawer() {
        addDrawerMenuForCurrentService()

        toggle = ActionBarDrawerToggle(this, mainBinding!!.root, toolbarLayoutBinding!!.toolbar,
                R.string.drawer_open, R.string.drawer_close)
        toggle!!.syncState()
        mainBinding!!.root.addDrawerListener(toggle!!)
        mainBinding!!.root.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            // Remembers the service selected when the drawer opened. If a different service is
            // selected by the time it closes, the activity is recreated so the theme and tabs
            // follow the new service.
            private var lastService = 0
            override fun onDrawerOpened(drawerView: View) {
                lastService = ServiceHelper.getSelectedServiceId(this@MainActivity)
            }

            override fun onDrawerClosed(drawerView: View) {
                // Closing the drawer folds the service list away, so the next time it opens it
                // shows the tabs again.
                if (servicesShown) {
                    toggleServices()
                }
                if (lastService != ServiceHelper.getSelectedServiceId(this@MainActivity)) {
                    ActivityCompat.recreate(this@MainActivity)
                }
            }
        })
        drawerLayoutBinding!!.navigation.setNavigationItemSelectedListener { item: MenuItem -> drawerItemSelected(item) }
        setupDrawerHeader()
    }

    /**
     * Kiosks get item ids 0, 1, 2 and so on in the order of availableKiosks, all with order 0.
     * tabSelected turns an id back into a kiosk by counting in the same order. The fixed tabs use
     * the negative ids -1 to -5, which tabSelected matches exactly. Option items reuse small
     * positive ids such as 0, but drawerItemSelected tells them apart by group. Example: with
     * three kiosks the kiosk ids are 0, 1 and 2, and Subscriptions is -1.
     */
    private fun addDrawerMenuForCurrentService() {
        //Tab
        var i = 0
        for (ks in NewPipe.getService(ServiceHelper.getSelectedServiceId(this)).kioskList.availableKiosks) {
            drawerLayoutBinding!!.navigation.menu.add(R.id.menu_tabs_group, i++, 0, KioskTranslator.getTranslatedKioskName(ks, this))
                    .setIcon(KioskTranslator.getKioskIcon(ks))
        }
        drawerLayoutBinding!!.navigation.menu.add(R.id.menu_tabs_group, -1, 1, R.string.tab_subscriptions)
                .setIcon(R.drawable.ic_tv)
        drawerLayoutBinding!!.navigation.menu.add(R.id.menu_tabs_group, -2, 2, R.string.fragment_feed_title)
                .setIcon(R.drawable.ic_rss_feed)
        drawerLayoutBinding!!.navigation.menu.add(R.id.menu_tabs_group, -3, 3, R.string.tab_bookmarks)
                .setIcon(R.drawable.ic_bookmark)

        // Downloads (-4) is included only when the flag is already on; checkResponseSever adds it
        // later if the flag turns on while the screen is open.
        val showDownload = Pref.getBoolean("SHOW_DOWNLOAD", false)
        if(showDownload)
            drawerLayoutBinding!!.navigation.menu.add(R.id.menu_tabs_group, -4, 4, R.string.downloads)
                    .setIcon(R.drawable.ic_file_download)
        drawerLayoutBinding!!.navigation.menu.add(R.id.menu_tabs_group, -5, 5, R.string.action_history)
                .setIcon(R.drawable.ic_history)

        // Settings and About
        drawerLayoutBinding!!.navigation.menu.add(R.id.menu_options_about_group, 0, 6, R.string.settings)
                .setIcon(R.drawable.ic_settings)
        drawerLayoutBinding!!.navigation.menu.add(R.id.menu_options_about_group, 8, 7, R.string.remove_ads)
            .setIcon(R.drawable.ic_remove_ads)
        drawerLayoutBinding!!.navigation.menu.add(R.id.menu_options_about_group, 3, 8, R.string.rate_now)
            .setIcon(R.drawable.ic_rate_app)
        drawerLayoutBinding!!.navigation.menu.add(R.id.menu_options_about_group, 4, 9, R.string.more_app)
            .setIcon(R.drawable.ic_more_app)
        drawerLayoutBinding!!.navigation.menu.add(R.id.menu_options_about_group, 5, 10, R.string.str_feedback)
                .setIcon(R.drawable.ic_feedback)
        drawerLayoutBinding!!.navigation.menu.add(R.id.menu_options_about_group, 6, 11, R.string.share)
            .setIcon(R.drawable.ic_share_app)
        drawerLayoutBinding!!.navigation.menu.add(R.id.menu_options_about_group, 7, 12, R.string.privacy_policy)
            .setIcon(R.drawable.ic_privacy_policy)
    }

    /**
     * Dispatches on the item's group. An unknown group returns false without closing the drawer;
     * every handled group closes the drawers and returns true.
     */
    private fun drawerItemSelected(item: MenuItem): Boolean {
        when (item.groupId) {
            R.id.menu_tabs_group -> try {
                tabSelected(item)
            } catch (e: Exception) {
                ErrorUtil.showUiErrorSnackbar(this, "Selecting main page tab", e)
            }
            R.id.menu_services_group -> changeService(item)
            R.id.menu_options_about_group -> optionsAboutSelected(item)
            else -> return false
        }
        mainBinding!!.root.closeDrawers()
        return true
    }

    /**
     * Uses the selected service id as the item's position in the menu. This matches only while the
     * menu holds just the services group and each service sits at the position equal to its id.
     */
    fun changeService(item: MenuItem) {
        drawerLayoutBinding!!.navigation.menu.getItem(ServiceHelper.getSelectedServiceId(this)).setChecked(false)
        ServiceHelper.setSelectedServiceId(this, item.itemId)
        drawerLayoutBinding!!.navigation.menu.getItem(ServiceHelper.getSelectedServiceId(this)).setChecked(true)
    }

    /**
     * Negative ids are the fixed tabs; Downloads opens through this context rather than the
     * fragment manager. Any other id is a kiosk position: the loop keeps the kiosk whose count
     * equals the id, and kioskId stays empty when the id is past the end. When SHOW_TAB_TRENDING
     * is false, every kiosk tap opens bookmarks instead.
     */
    private fun tabSelected(item: MenuItem) {
        when (item.itemId) {
            -1 -> NavigationHelper.openSubscriptionFragment(supportFragmentManager)
            -2 -> NavigationHelper.openFeedFragment(supportFragmentManager)
            -3 -> NavigationHelper.openBookmarksFragment(supportFragmentManager)
            -5 -> NavigationHelper.openStatisticFragment(supportFragmentManager)
            -4 -> NavigationHelper.openDownloads(this)
            else -> {
                val serviceId = ServiceHelper.getSelectedServiceId(this)
                val service = NewPipe.getService(serviceId)
                var kioskId = ""
                var count = 0
                for (ks in service.kioskList.availableKiosks) {
                    if (count == item.itemId) kioskId = ks
                    count++
                }
                val showTab = Pref.getBoolean("SHOW_TAB_TRENDING", true)
                if(!showTab) {
                    NavigationHelper.openBookmarksFragment(supportFragmentManager)
                }else {
                    NavigationHelper.openKioskFragment(supportFragmentManager, serviceId, kioskId)
                }
            }
        }
    }

    private fun optionsAboutSelected(item: MenuItem) {
        when (item.itemId) {
            // These ids match the option items added in addDrawerMenuForCurrentService: 0
            // settings, 3 rate, 4 more apps, 5 feedback, 6 share, 7 privacy, 8 remove ads.
            0 -> NavigationHelper.openSettings(this)
            5 -> openFeedback(this@MainActivity)
            3 -> rateApp(this)
            6 -> shareApp(this)
            4 -> {
                // Uses the developer id from the latest server response if one was stored,
                // otherwise the resource default.
                val idDeveloper = Pref.getString("ID_DEVELOPER", getString(R.string.id_develop))
                newApp(this, idDeveloper)
            }
            7 -> {
                val policyString = getString(R.string.link_police)
                openInBrowser(this, policyString)
            }
            8 -> {
                // Before onBillingInitialized runs, a tap only shows a toast and no purchase
                // starts.
                if (readyToPurchase) payMultiProduct(idPurchase)
                else showToast("Billing not initialized.")
            }
            else -> {}
        }
    }

    /**
     * The click listener is always attached, but the header controls are shown only when
     * SHOW_OPTION_LEFT_MENU is true. While the flag is off, the service toggle cannot be reached
     * from the header.
     */
    private fun setupDrawerHeader() {
        drawerHeaderBinding!!.drawerHeaderActionButton.setOnClickListener { toggleServices() }
        val showOptionLeftMenu = Pref.getBoolean("SHOW_OPTION_LEFT_MENU", false)
        if(!showOptionLeftMenu){
            drawerHeaderBinding!!.drawerHeaderActionButton.visibility = View.GONE
            drawerHeaderBinding!!.drawerHeaderServiceIcon.visibility = View.GONE
            drawerHeaderBinding!!.drawerHeaderServiceView.visibility = View.GONE
            drawerHeaderBinding!!.drawerArrow.visibility = View.GONE
        }else{
            drawerHeaderBinding!!.drawerHeaderActionButton.visibility = View.VISIBLE
            drawerHeaderBinding!!.drawerHeaderServiceIcon.visibility = View.VISIBLE
            drawerHeaderBinding!!.drawerHeaderServiceView.visibility = View.VISIBLE
            drawerHeaderBinding!!.drawerArrow.visibility = View.VISIBLE
        }
    }

    /**
     * Flips the state, removes all three groups, and then adds back either the services or the
     * tabs and options. So the menu never holds both at once, and the arrow icon matches the
     * state.
     */
    private fun toggleServices() {
        servicesShown = !servicesShown
        drawerLayoutBinding!!.navigation.menu.removeGroup(R.id.menu_services_group)
        drawerLayoutBinding!!.navigation.menu.removeGroup(R.id.menu_tabs_group)
        drawerLayoutBinding!!.navigation.menu.removeGroup(R.id.menu_options_about_group)
        drawerHeaderBinding!!.drawerArrow.setImageResource(if (servicesShown) R.drawable.ic_arrow_drop_up else R.drawable.ic_arrow_drop_down)
        if (servicesShown) {
            showServices()
        } else {
            try {
                // Rebuilding the tabs asks the extractor for the selected service's kiosks, so a
                // failure here becomes a snackbar instead of a crash.
                addDrawerMenuForCurrentService()
            } catch (e: Exception) {
                ErrorUtil.showUiErrorSnackbar(this, "Showing main page tabs", e)
            }
        }
    }

    /**
     * Adds one item per extractor service, with the service id as the item id and " (beta)" added
     * to beta services. It then checks the item for the selected service; changeService relies on
     * the same position-equals-id layout.
     */
    private fun showServices() {
        for (s in NewPipe.getServices()) {
            val title = (s.serviceInfo.name
                    + if (ServiceHelper.isBeta(s)) " (beta)" else "")
            val menuItem = drawerLayoutBinding!!.navigation.menu
                    .add(R.id.menu_services_group, s.serviceId, 0, title)
                    .setIcon(ServiceHelper.getIcon(s.serviceId))
            // PeerTube service
            if (s.serviceId == 3) {
                enhancePeertubeMenu(s, menuItem)
            }
        }
        drawerLayoutBinding!!.navigation.menu
                .getItem(ServiceHelper.getSelectedServiceId(this)).setChecked(true)
    }

    /**
     * Shows the current PeerTube instance's name on the service item and attaches a spinner as its
     * action view, so the user can switch instances from the drawer.
     */
    private fun enhancePeertubeMenu(s: StreamingService, menuItem: MenuItem) {
        //updating service name to current instance
        val currentInstance: PeertubeInstance = PeertubeHelper.getCurrentInstance()
        menuItem.setTitle(currentInstance.getName()
                + if (ServiceHelper.isBeta(s)) " (beta)" else "")

        //creating spinner
        val spinner: Spinner = InstanceSpinnerLayoutBinding.inflate(LayoutInflater.from(this)).getRoot()
        val peertubeInstanceList: List<PeertubeInstance> = PeertubeHelper.getInstanceList(this)
        //variable currentInstanceId is needed because spinner uses position in list, not id when
        //selecting item. We need to find position of current instance in list of instances
        var currentInstanceId: Int = 0
        val adapterItems: MutableList<String?> = ArrayList()
        for (peertubeInstance: PeertubeInstance in peertubeInstanceList) {
            adapterItems.add(peertubeInstance.getName())
            // Instances are matched by URL. If none matches, currentInstanceId stays 0 and the
            // spinner starts on the first instance.
            if (peertubeInstance.getUrl().equals(currentInstance.getUrl())) currentInstanceId = adapterItems.size - 1
        }

        val adapter: ArrayAdapter<String?> = ArrayAdapter<String?>(this, R.layout.instance_spinner_item, adapterItems)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.setAdapter(adapter)
        // Passing false turns off the selection animation.
        spinner.setSelection(currentInstanceId, false)

        //application context is used here because instance will be changed and will need to be accessed
        //after current fragment in activity is destroyed
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            public override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                val selectedInstance: PeertubeInstance = peertubeInstanceList.get(position)
                // Choosing the instance that is already current does nothing. This also covers a
                // selection callback the spinner may send for its initial position.
                if ((selectedInstance.getUrl().equals(PeertubeHelper.getCurrentInstance().getUrl()))) return
                // The selection is stored through the application context, since this activity is
                // about to be recreated.
                PeertubeHelper.selectInstance(selectedInstance, this@MainActivity.getApplicationContext())
                changeService(menuItem)
                mainBinding!!.root.closeDrawers()
                // Runs 300 ms later on the main looper, after the drawer has been told to close.
                // popBackStack with a null name and INCLUSIVE asks for every back stack entry to
                // be removed, and then the activity is recreated for the new instance.
                Handler(Looper.getMainLooper()).postDelayed({
                    this@MainActivity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    ActivityCompat.recreate(this@MainActivity)
                }, 300)
            }

            public override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        menuItem.setActionView(spinner)
    }

    override fun onDestroy() {
        super.onDestroy()
        // State files are cleared only when the activity is really going away, not when it is
        // recreated for a configuration change, because the recreated activity reads them back.
        if (!isChangingConfigurations) StateSaver.clearStateFiles()
        // Unregisters the player-start receiver if it never fired. After it fires the field is
        // null, so it is never unregistered twice.
        if (broadcastReceiver != null) unregisterReceiver(broadcastReceiver)
        if (bp != null) {
            // Releases the billing connection opened in initPayment.
            bp!!.release()
        }
    }

    override fun onResume() {
        // The language and the relative-time formatter are refreshed before super.onResume, so a
        // language changed in settings takes effect when returning to this screen.
        Localization.assureCorrectAppLanguage(this)
        Localization.initPrettyTime(Localization.resolvePrettyTime(getApplicationContext()))
        super.onResume()

        // Close drawer on return, and don't show animation,
        // so it looks like the drawer isn't open upon return
        mainBinding!!.root.closeDrawer(GravityCompat.START, false)
        // Updates the drawer header with the selected service's name and icon, and sets the
        // button's accessibility description to the header text followed by the service name.
        try {
            val serviceId = ServiceHelper.getSelectedServiceId(this)
            val serviceName = NewPipe.getService(serviceId).serviceInfo.name
            drawerHeaderBinding!!.drawerHeaderServiceView.text = serviceName
            drawerHeaderBinding!!.drawerHeaderServiceIcon.setImageResource(ServiceHelper.getIcon(serviceId))
            drawerHeaderBinding!!.drawerHeaderServiceView.post { drawerHeaderBinding!!.drawerHeaderServiceView.setSelected(true) }
            drawerHeaderBinding!!.drawerHeaderActionButton.contentDescription = getString(R.string.drawer_header_description) + serviceName
        } catch (e: Exception) {
            ErrorUtil.showUiErrorSnackbar(this, "Setting up service toggle", e)
        }
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        if (sp.getBoolean("key_theme_change", false)) {
            // Each flag is cleared before acting on it, so a one-time request from settings does
            // not repeat on later resumes.
            sp.edit().putBoolean("key_theme_change", false).apply()
            ActivityCompat.recreate(this)
        }
        if (sp.getBoolean("key_main_page_change", false)) {
            sp.edit().putBoolean("key_main_page_change", false).apply()
            NavigationHelper.openMainActivity(this)
        }

        // The History item (-5) is shown only while watch history is enabled; it is visible by
        // default when the preference has never been set.
        if (sp.getBoolean(getString(R.string.enable_watch_history_key), true)) {
            drawerLayoutBinding!!.navigation.menu.findItem(-5).setVisible(true)
        } else {
            drawerLayoutBinding!!.navigation.menu.findItem(-5).setVisible(false)
        }

        // The IronSource resume and pause calls are paired with this activity's own onResume and
        // onPause.
        IronSource.onResume(this)
        if (isConnectedInternet(this)) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                val isRemoved = Pref.getBoolean("REMOVED_ADS", false)
                val isShow = Pref.getBoolean("SHOW_ADS", false)
            } else {
                // In landscape the banner path only writes a debug log.
                LogUtil.debug("LoadBanner", "Not Load Banner")
            }
        }
    }


    override fun onPause() {
        super.onPause()
        IronSource.onPause(this)
    }


    public override fun onNewIntent(intent: Intent) {
        val action = intent.action
        // A relaunch from the launcher icon is ignored, so the current screen and back stack stay
        // as they are. Any other new intent replaces getIntent() and is routed like a launch
        // intent.
        if (action != null && action == Intent.ACTION_MAIN && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) return
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    public override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_player_holder)
        // Key events go to the player fragment only while the bottom sheet is expanded or being
        // dragged. If the fragment does not handle the key, the normal handling runs.
        if ((fragment is OnKeyDownListener) && !bottomSheetHiddenOrCollapsed()) return fragment.onKeyDown(keyCode) || super.onKeyDown(keyCode, event)
        else return super.onKeyDown(keyCode, event)
    }

    /**
     * Back is handled in this order: on TV an open drawer is closed; with the player sheet hidden
     * or collapsed, the content fragment may consume it; with the sheet open, the player fragment
     * may consume it or else the sheet collapses. Otherwise the back stack is popped.
     */
    override fun onBackPressed() {
        if (DeviceUtils.isTv(this) && mainBinding!!.root.isDrawerOpen(drawerLayoutBinding!!.navigation)) {
            mainBinding!!.root.closeDrawers()
            return
        }
        if (bottomSheetHiddenOrCollapsed()) {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_holder)
            if (fragment is BackPressable) {
                // Fragment handled/wants to handle back press by itself
                if (fragment.onBackPressed()) return
            }
        } else {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_player_holder)
            if (fragment is BackPressable) {
                if (!fragment.onBackPressed())
                    BottomSheetBehavior.from(mainBinding!!.fragmentPlayerHolder).state = BottomSheetBehavior.STATE_COLLAPSED
                return
            }
        }
        // With a single entry left, the activity finishes instead of popping it, so the fragment
        // holder is never emptied.
        if (supportFragmentManager.backStackEntryCount == 1) {
            //check app review
            val isRate = Pref.getBoolean("IS_RATE", false)
            val showPopup = Pref.getBoolean("SHOW_VIDEO_POPUP", false)
            // The rate dialog appears on exit only when the user has not rated yet and
            // SHOW_VIDEO_POPUP is on. Like and dislike store IS_RATE and open a page without
            // finishing; only "later" finishes.
            if (!isRate && showPopup) {
                showDialogRateApp(this, object : RateAppCallback {
                    override fun later() {
                        finish()
                    }

                    override fun dislike() {
                        Pref.putBoolean("IS_RATE", true)
                        openFeedback(this@MainActivity)
                    }

                    override fun like() {
                        Pref.putBoolean("IS_RATE", true)
                        rateApp(this@MainActivity)
                    }
                })
            } else {
                finish()
            }
        } else super.onBackPressed()
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code is acted on only when every requested permission was granted; any
        // single denial returns here.
        for (result in grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) return
        }
        when (requestCode) {
            // Code 778 reopens the download dialog on the video detail fragment, if that is what
            // the player holder contains. Code 777 opens the downloads screen.
            778 -> {
                val frag = supportFragmentManager.findFragmentById(R.id.fragment_player_holder)
                if (frag is VideoDetailFragment) {
                    frag.openDownloadDialog()
                }
            }
            777 -> {
                NavigationHelper.openDownloads(this)
            }
            else -> {}
        }
    }

    private fun onHomeButtonPressed() {
        // Returns to a search fragment if one is on the back stack; otherwise it goes to the main
        // fragment.
        if (!NavigationHelper.tryGotoSearchFragment(supportFragmentManager)) {
            NavigationHelper.gotoMainFragment(supportFragmentManager)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The toolbar search box is shown only when a SearchFragment is current. The home-up arrow
        // is reset here, and updateDrawerNavigation then sets it for the fragment on top.
        if (supportFragmentManager.findFragmentById(R.id.fragment_holder) !is SearchFragment) {
            toolbarLayoutBinding!!.toolbarSearchContainer.root.visibility = View.GONE
        }
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        updateDrawerNavigation()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onHomeButtonPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /*//////////////////////////////////////////////////////////////////////////
    // Utils
    ////////////////////////////////////////////////////////////////////////// */
    private fun initFragments() {
        // Saved state files are cleared on a fresh start, so nothing from an earlier session is
        // read back.
        StateSaver.clearStateFiles()
        if (intent != null && intent.hasExtra("key_link_type")) {
            // When the intent links to content, the main fragment is opened underneath first, so
            // pressing back from the linked page lands on it.
            if (supportFragmentManager.backStackEntryCount == 0) NavigationHelper.openMainFragment(supportFragmentManager)
            handleIntent(intent)
        } else NavigationHelper.gotoMainFragment(supportFragmentManager)
    }

    /**
     * With MainFragment on top, the drawer is unlocked and the navigation icon opens it. On any
     * other fragment, the drawer is locked closed and the icon acts as home (onHomeButtonPressed).
     */
    private fun updateDrawerNavigation() {
        if (supportActionBar == null) return
        if (supportFragmentManager.findFragmentById(R.id.fragment_holder) is MainFragment) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            if (toggle != null) {
                toggle!!.syncState()
                toolbarLayoutBinding!!.toolbar.setNavigationOnClickListener { v: View? -> mainBinding!!.root.open() }
                mainBinding!!.root.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED)
            }
        } else {
            mainBinding!!.root.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            toolbarLayoutBinding!!.toolbar.setNavigationOnClickListener { v: View? -> onHomeButtonPressed() }
        }
    }

    /**
     * Routes an intent by its extras: a link type opens a stream, channel or playlist;
     * key_open_search opens search; anything else goes to the main fragment. Missing titles and
     * search strings become empty strings, and the service id defaults to 0. Any exception,
     * including a link-type extra of the wrong type, becomes a snackbar.
     */
    private fun handleIntent(intent: Intent) {
        try {
            if (intent.hasExtra("key_link_type")) {
                val url = intent.getStringExtra("key_url")
                val serviceId = intent.getIntExtra("key_service_id", 0)
                var title = intent.getStringExtra("key_title")
                if (title == null) title = ""
                val type = intent.getSerializableExtra("key_link_type") as StreamingService.LinkType?
                when (type!!) {
                    StreamingService.LinkType.STREAM -> {
                        val intentCacheKey = intent.getStringExtra("play_queue_key")
                        // The play queue is not carried in the intent. It is looked up in
                        // SerializedCache by the key passed in play_queue_key, and is null when no
                        // key was given.
                        val playQueue = if (intentCacheKey != null) SerializedCache.getInstance().take(intentCacheKey, PlayQueue::class.java) else null
                        val switchingPlayers = intent.getBooleanExtra("switching_players", false)
                        NavigationHelper.openVideoDetailFragment(
                                getApplicationContext(), supportFragmentManager, serviceId, url, title, playQueue, switchingPlayers)
                    }
                    StreamingService.LinkType.CHANNEL -> NavigationHelper.openChannelFragment(
                            supportFragmentManager, serviceId, url, title)
                    StreamingService.LinkType.PLAYLIST -> NavigationHelper.openPlaylistFragment(
                            supportFragmentManager, serviceId, url, title)
                    else -> {}
                }
            } else if (intent.hasExtra("key_open_search")) {
                var searchString = intent.getStringExtra("key_search_string")
                if (searchString == null) searchString = ""
                val serviceId = intent.getIntExtra("key_service_id", 0)
                NavigationHelper.openSearchFragment(
                        supportFragmentManager, serviceId, searchString)
            } else NavigationHelper.gotoMainFragment(supportFragmentManager)
        } catch (e: Exception) {
            ErrorUtil.showUiErrorSnackbar(this, "Handling intent", e)
        }
    }


    private fun openMiniPlayerIfMissing() {
        if (supportFragmentManager.findFragmentById(R.id.fragment_player_holder) == null) {
            NavigationHelper.showMiniPlayer(supportFragmentManager)
        }
    }

    /**
     * Returns early when the launch intent opens a stream, since handleIntent opens that player
     * itself. If a player is already running, the mini player is shown now. Otherwise a receiver
     * waits for the first player-started broadcast.
     */
    private fun openMiniPlayerUponPlayerStarted() {
        if ((intent.getSerializableExtra("key_link_type")) === StreamingService.LinkType.STREAM) {
            return
        }
        if (PlayerHolder.getInstance().isPlayerOpen) {
            openMiniPlayerIfMissing()
        } else {
            broadcastReceiver = object : BroadcastReceiver() {
                public override fun onReceive(context: Context, intent: Intent) {
                    if (intent.action == VideoDetailFragment.ACTION_PLAYER_STARTED) {
                        openMiniPlayerIfMissing()
                        // The receiver unregisters itself after its first matching broadcast, so
                        // the mini player is opened at most once. It also clears the field, so
                        // onDestroy does not unregister it a second time, which would throw.
                        unregisterReceiver(broadcastReceiver)
                        broadcastReceiver = null
                    }
                }
            }
            val intentFilter: IntentFilter = IntentFilter()
            intentFilter.addAction(VideoDetailFragment.ACTION_PLAYER_STARTED)
            registerReceiver(broadcastReceiver, intentFilter)
        }
    }

    private fun bottomSheetHiddenOrCollapsed(): Boolean {
        // The player holder's bottom-sheet state tells whether the player is in the background
        // (hidden or collapsed). Key and back handling use this to pick the target fragment.
        val bottomSheetBehavior: BottomSheetBehavior<*> = BottomSheetBehavior.from<FrameLayout>(mainBinding!!.fragmentPlayerHolder)
        val state = bottomSheetBehavior.state
        return state == BottomSheetBehavior.STATE_HIDDEN || state == BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * The product id and license key come from string resources. When the billing service is
     * unavailable the user only gets a toast; the processor is still created.
     */
    private fun initPayment() {
        //get info in app
        idPurchase = getString(R.string.id_remove_ads)
        licenseKey = getString(R.string.license_key)
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16")
        }
        bp = BillingProcessor(this, licenseKey, MERCHANT_ID, object : BillingProcessor.IBillingHandler {
            override fun onProductPurchased(productId: String, details: PurchaseInfo?) {
                Log.d(LOG_TAG, "Thanh toán thành công $productId")
                // Consuming the product makes it purchasable again. So the remove-ads state is
                // kept only in the REMOVED_ADS preference written below, not as an owned purchase.
                bp?.consumePurchaseAsync(idPurchase, object : BillingProcessor.IPurchasesResponseListener {
                    override fun onPurchasesSuccess() {
                        Log.d(LOG_TAG, "Successfully consumed")
                    }

                    override fun onPurchasesError() {
                        Log.d(LOG_TAG, "Error consumed")
                    }
                })

                val isRemovedAds = Pref.getBoolean("REMOVED_ADS", false)
                // The flag is read before it is set below. A first purchase asks for a restart
                // (yes finishes the activity); a repeat purchase only shows the "bought" toast.
                if (!isRemovedAds) {
                    //hiển thị thông báo thanh toán thành công
                    val msg = getString(R.string.please_restart)
                    showDialogRestart(this@MainActivity, msg, object : YesNoCallback {
                        override fun yes() {
                            finish()
                        }

                        override fun no() {

                        }

                    })
                }else{
                    toast(this@MainActivity, getString(R.string.bought))
                }

                Pref.putBoolean("REMOVED_ADS", true)
            }

            override fun onBillingError(errorCode: Int, error: Throwable?) {
                // Billing errors are only logged; no user-facing message or state change follows.
                Log.e(LOG_TAG, "onBillingError: " + error?.printStackTrace())
            }

            override fun onBillingInitialized() {
                readyToPurchase = true
                Log.d(LOG_TAG, "onBillingInitialized")
            }

            override fun onPurchaseHistoryRestored() {
                // Only logs the owned products and subscriptions; REMOVED_ADS is not changed here.
                for (sku in bp!!.listOwnedProducts()) Log.d(LOG_TAG, "Owned Managed Product: $sku")
                for (sku in bp!!.listOwnedSubscriptions()) Log.d(LOG_TAG, "Owned Subscription: $sku")
            }
        })
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun payMultiProduct(idPurchase: String) {
        // Does nothing when bp is still null; the purchase result arrives in onProductPurchased.
        bp?.purchase(this, idPurchase)
    }

    companion object {
        @JvmField
        var adsProUtil: AdsProUtil? = null
    }
}
