/*
 * Routes the app between screens. Page fragments replace one another in a single holder and go on
 * the back stack, the player fragment fills a separate holder, and downloads, settings and the
 * main activity are started as activities. Page arguments are packed into a bundle through the
 * with helper, and the service's display name is looked up from the extractor. The main and search
 * pages carry back-stack tags, so later calls can pop back to them instead of stacking copies. The
 * player reads its stream from the shared PlayerHolder queue, so that queue must be set before the
 * player fragment is opened.
 */
package burger.playvideo.puretubek.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import burger.playvideo.puretubek.MainActivity
import burger.playvideo.puretubek.R
import burger.playvideo.puretubek.download.DownloadActivity
import burger.playvideo.puretubek.fragments.MainFragment
import burger.playvideo.puretubek.fragments.PageFragment
import burger.playvideo.puretubek.fragments.detail.VideoDetailFragment
import burger.playvideo.puretubek.fragments.list.search.SearchFragment
import burger.playvideo.puretubek.player.helper.PlayerHolder
import burger.playvideo.puretubek.player.playqueue.PlayQueue
import burger.playvideo.puretubek.player.playqueue.PlayQueueItem
import burger.playvideo.puretubek.settings.SettingsActivity
import org.schabi.newpipe.extractor.NewPipe

/** Asks for storage permission with requestCode where this Android version needs it and it is missing. */
fun storagePermissionAsked(activity: Activity, requestCode: Int): Boolean {
    val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
    // From API 29 on, or once the permission is granted, no request is made and the caller may go
    // on at once.
    if (Build.VERSION.SDK_INT >= 29 ||
        activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) return false
    // The answer arrives later, tagged with requestCode, so returning true tells the caller to
    // stop here.
    ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
    return true
}

object NavigationHelper {
    private const val MAIN_FRAGMENT_TAG = "main_fragment_tag"
    private const val SEARCH_FRAGMENT_TAG = "search_fragment_tag"

    /**
     * Every page replaces the holder's content and is added to the back stack, so Back returns to
     * the page before. Untagged pages pass a null tag.
     */
    private fun open(fragmentManager: FragmentManager, fragment: Fragment, tag: String? = null) {
        fragmentManager.beginTransaction().replace(R.id.fragment_holder, fragment).addToBackStack(tag).commit()
    }

    /**
     * Sets the fragment's arguments from the pairs and returns the same fragment, so it can be
     * chained straight into open.
     */
    private fun <T : Fragment> T.with(vararg args: Pair<String, Any?>) = apply { arguments = bundleOf(*args) }

    private fun serviceName(serviceId: Int) = NewPipe.getService(serviceId).serviceInfo.name

    /** Back to the main page, opening it when it is not on the back stack. */
    fun gotoMainFragment(fragmentManager: FragmentManager) {
        // Pops every entry above the tagged main page. When that pop reports false, the stack is
        // rebuilt with a fresh main page.
        if (!fragmentManager.popBackStackImmediate(MAIN_FRAGMENT_TAG, 0)) openMainFragment(fragmentManager)
    }

    /** The main page as the first back-stack entry. */
    fun openMainFragment(fragmentManager: FragmentManager) {
        // A null name with POP_BACK_STACK_INCLUSIVE clears the whole back stack, so the main page
        // added next is its only entry.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        open(fragmentManager, MainFragment(), MAIN_FRAGMENT_TAG)
    }

    /**
     * Returns true when a tagged search page was on the stack and everything above it was popped.
     * On false the caller still has to open one.
     */
    fun tryGotoSearchFragment(fragmentManager: FragmentManager) =
        fragmentManager.popBackStackImmediate(SEARCH_FRAGMENT_TAG, 0)

    /**
     * The search page gets the service's name as title and the query as info. It is tagged so that
     * tryGotoSearchFragment can return to it.
     */
    fun openSearchFragment(fragmentManager: FragmentManager, serviceId: Int, searchString: String) = open(
        fragmentManager, SearchFragment().with(PageFragment.TITLE to serviceName(serviceId), PageFragment.INFO to searchString),
        SEARCH_FRAGMENT_TAG)

    /**
     * Here the kiosk id goes under KIOSK and the service name under INFO, with no title.
     */
    fun openKioskFragment(fragmentManager: FragmentManager, serviceId: Int, kioskId: String) =
        open(fragmentManager, PageFragment().with(PageFragment.KIOSK to kioskId, PageFragment.INFO to serviceName(serviceId)))

    /**
     * INFO carries two lines: the service name, then the URL.
     */
    fun openChannelFragment(fragmentManager: FragmentManager, serviceId: Int, url: String?, title: String) = open(
        fragmentManager, PageFragment().with(PageFragment.TITLE to title, PageFragment.INFO to "${serviceName(serviceId)}\n$url"))

    /**
     * Playlists are given exactly the same arguments as a channel page.
     */
    fun openPlaylistFragment(fragmentManager: FragmentManager, serviceId: Int, url: String?, title: String) =
        openChannelFragment(fragmentManager, serviceId, url, title)

    /**
     * Local pages take only a string resource id as their title and no service.
     */
    private fun openLocalPage(fragmentManager: FragmentManager, title: Int) =
        open(fragmentManager, PageFragment().with(PageFragment.TITLE_RES to title))

    fun openSubscriptionFragment(fragmentManager: FragmentManager) = openLocalPage(fragmentManager, R.string.tab_subscriptions)

    fun openFeedFragment(fragmentManager: FragmentManager) = openLocalPage(fragmentManager, R.string.fragment_feed_title)

    fun openBookmarksFragment(fragmentManager: FragmentManager) = openLocalPage(fragmentManager, R.string.tab_bookmarks)

    fun openStatisticFragment(fragmentManager: FragmentManager) = openLocalPage(fragmentManager, R.string.action_history)

    /**
     * Reads the current item of the holder's queue, so the queue must already be set or the !!
     * throws. The fragment goes into the player holder without a back-stack entry.
     */
    private fun openPlayer(fragmentManager: FragmentManager, expanded: Boolean) = fragmentManager.beginTransaction()
        .replace(R.id.fragment_player_holder, VideoDetailFragment().with(VideoDetailFragment.EXPANDED to expanded,
            VideoDetailFragment.STREAM to PlayerHolder.getInstance().playQueue!!.item)).commit()

    /** Opens the player on the stream (or on its queue) with its page in the expanded sheet. */
    @Suppress("UNUSED_PARAMETER")
    fun openVideoDetailFragment(context: Context, fragmentManager: FragmentManager, serviceId: Int, url: String?,
                                title: String, playQueue: PlayQueue?, switchingPlayers: Boolean) {
        // Must be set before openPlayer, which reads it. Without a queue, a one-item queue at
        // index 0 is built, with an empty string for a null URL.
        PlayerHolder.getInstance().playQueue = playQueue ?: PlayQueue(listOf(PlayQueueItem(serviceId, url ?: "", title)), 0)
        openPlayer(fragmentManager, true)
        // setPackage limits the broadcast to this app's own package.
        context.sendBroadcast(Intent(VideoDetailFragment.ACTION_PLAYER_STARTED).setPackage(context.packageName))
    }

    /** The open stream's page in the collapsed sheet. */
    fun showMiniPlayer(fragmentManager: FragmentManager) {
        // Runs only when the holder reports an open player, so an absent queue is never read.
        if (PlayerHolder.getInstance().isPlayerOpen) openPlayer(fragmentManager, false)
    }

    fun openDownloads(activity: Activity) {
        // When a permission request was just made, nothing is started here; the activity opens
        // right away only when no request was needed.
        if (!storagePermissionAsked(activity, 777)) activity.startActivity(Intent(activity, DownloadActivity::class.java))
    }

    fun openSettings(context: Context) = context.startActivity(Intent(context, SettingsActivity::class.java))

    /**
     * CLEAR_TOP reuses a running MainActivity and drops the activities above it; NEW_TASK lets a
     * non-activity context start it.
     */
    fun openMainActivity(context: Context) = context.startActivity(Intent(context, MainActivity::class.java)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK))
}
